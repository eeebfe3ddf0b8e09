package com.welronix.pba2_demobuynow.physics;

import com.welronix.ui.Object3D;

/**
 * Keeps a rendered model on a physics body: updateModelFromPhysicsObject is called once a frame
 * after the physics step and sets the model's whole transform from the body.
 */
public abstract class PhysicsToModelBinder {
	protected Object3D model;

	public PhysicsToModelBinder(Object3D model) {
		this.model = model;
	}

	public abstract void updateModelFromPhysicsObject();
}
