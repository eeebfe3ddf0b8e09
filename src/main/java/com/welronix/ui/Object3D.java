/*
 * Object3D is a scene-graph node that treats elements 12-14 of the inherited array t as its
 * position and the elements at 0-2, 4-6 and 8-10 as three columns of three, which the rotate,
 * scale and transformArbitrary methods rewrite in place. Those methods combine with the values
 * already in t, so the order of calls changes the result, and the reset methods put back 1 on the
 * diagonal. The child methods wrap the inherited node methods with Object3D types, and getView
 * climbs parent links to the nearest View3D.
 */
package com.welronix.ui;

public class Object3D extends AbstractRenderableNode
{

	public void addChild(Object3D child) {
		addChildNode(child);
	}// addChild

	public void bringChildToFront(Object3D child) {
		bringChildNodeToFront(child);
	}//bringChildToFront
	
	public Object3D getChildAt(int index) {
		// The cast throws ClassCastException if the node at that index is not an Object3D.
		return (Object3D) getNodeAt(index);
	}//getChildAt

	public View3D getView() {
		// Returns null when no ancestor is a View3D, since casting null is allowed.
		Node parent = getParentNode();
		while(parent != null && !(parent instanceof View3D)) {
			parent = parent.getParentNode();
		}//while
		return (View3D) parent;
	}//getView
	
	public float getX() {
		return t[12];
	}//getX
	
	public float getY() {
		return t[13];
	}//getY

	public float getZ() {
		return t[14];
	}//getZ
	
	public void insertChild(Object3D child, int i) {
		insertChildNode(child, i);
	}//insertChild

	public boolean removeChild(Object3D child) {
		return removeChildNode(child);
	}//removeChild
	
	public void removeChildAt(int i) {
		removeChildNodeAt(i);
	}//removeChildAt
	
	//resets the scaling and rotation, i.e. all but the translation
	public void resetRotationAndScaling() {
		// Zeroes 0-11, including 3, 7 and 11, before putting 1 back on 0, 5 and 10; 12-15 are not
		// touched, so the position survives.
		for(int i = 0; i < 12; i++) {
			t[i] = 0;
		}//for
		t[0] = 1.0f;
		t[5] = 1.0f;
		t[10] = 1.0f;
	}//resetRotationAndScaling

	public void resetTransformations() {
		// Starts at 1 because element 0 is set to 1 below anyway; unlike resetRotationAndScaling
		// this also zeroes 12-14, moving the object to the origin, and sets 15 to 1.
		for(int i = 1; i < 15; i++) {
			t[i] = 0;
		}//for i
		t[0] = 1.0f;
		t[5] = 1.0f;
		t[10] = 1.0f;
		t[15] = 1.0f;		
	}//resetTransformations

	public void rotateX(float angleInDegrees) {
		// Converts degrees to radians, e.g. 90 becomes 0.5 * PI; the cosine is then rounded to
		// float, so at 90 it is tiny but not exactly 0.
		double angle = angleInDegrees / 180.0f * Math.PI;
		float s = (float) Math.sin(angle);
		float c = (float) Math.cos(angle);
		// Mixes the columns at 4-6 and 8-10. The new 8-10 must be computed from the old 4-6, so
		// the new 4-6 go into temporaries and are stored last. At 90 degrees (c near 0, s = 1) the
		// 4-6 column takes the old 8-10 and 8-10 takes minus the old 4-6.
		float a = c * t[4] + s * t[8];
		float b = c * t[5] + s * t[9];
		float cv = c * t[6] + s * t[10];
		t[8] = c * t[8] - s * t[4];
		t[9] = c * t[9] - s * t[5];
		t[10] = c * t[10] - s * t[6];
		t[4] = a;
		t[5] = b;
		t[6] = cv;
	}//rotateX

	public void rotateY(float angleInDegrees) {
		double angle = angleInDegrees / 180.0f * Math.PI;
		float s = (float) Math.sin(angle);
		float c = (float) Math.cos(angle);
		// Same scheme on the columns at 0-2 and 8-10, with the signs of the sine terms reversed
		// compared to rotateX and rotateZ.
		float a = c * t[0] - s * t[8];
		float b = c * t[1] - s * t[9];
		float cv = c * t[2] - s * t[10];
		t[8] = c * t[8] + s * t[0];
		t[9] = c * t[9] + s * t[1];
		t[10] = c * t[10] + s * t[2];
		t[0] = a;
		t[1] = b;
		t[2] = cv;
	}//rotateY

	public void rotateZ(float angleInDegrees) {
		double angle = angleInDegrees / 180.0f * Math.PI;
		float s = (float) Math.sin(angle);
		float c = (float) Math.cos(angle);
		// Same scheme on the columns at 0-2 and 4-6.
		float a = c * t[0] + s * t[4];
		float b = c * t[1] + s * t[5];
		float cv = c * t[2] + s * t[6];
		t[4] = c * t[4] - s * t[0];
		t[5] = c * t[5] - s * t[1];
		t[6] = c * t[6] - s * t[2];
		t[0] = a;
		t[1] = b;
		t[2] = cv;
	}//rotateZ
	
	public void scale(float x, float y, float z) {
		// Each column is multiplied by its own factor and 12-14 are left alone, so the position is
		// not scaled; a zero factor collapses that column, and later rotations cannot bring it
		// back.
		for(int i = 0; i < 3; i++) {
			t[i] *= x;
		}
		for(int i = 4; i < 7; i++) {
			t[i] *= y;
		}
		for(int i = 8; i < 11; i++) {
			t[i] *= z;
		}
	}//scale
	
	
	public void scaleBy(float scale) {
		scale(scale, scale, scale);
	}//scaleBy
	
	public void scaleX(float scale) {
		t[0] *= scale;
		t[1] *= scale;
		t[2] *= scale;
	}//scaleX
	
	public void scaleY(float scale) {
		t[4] *= scale;
		t[5] *= scale;
		t[6] *= scale;
	}//scaleY
	
	public void scaleZ(float scale) {
		t[8] *= scale;
		t[9] *= scale;
		t[10] *= scale;
	}//scaleZ
	
	
	public void sendChildToBack(Object3D child) {
		sendChildNodeToBack(child);
	}//sendChildToBack

	public void setPosition(float x, float y, float z) {
		t[12] = x;
		t[13] = y;
		t[14] = z;
	}//setPosition

	public void setRotateRad(float rad, float x, float y, float z) {
		// Builds the axis-angle terms for rad radians around (x, y, z); they form a pure rotation
		// only for a unit-length axis. Example: axis (0, 0, 1) and rad = PI / 2 give c near 0 and
		// s = 1, so the first three values passed are about 0, -1 and 0.
		float c = (float) Math.cos(rad);
		float s = (float) Math.sin(rad);
		float oneMinusC = 1.0f - c;
		float xy = x * y;
		float yz = y * z;
		float zx = z * x;
		float xsinF = x * s;
		float ysinF = y * s;
		float zsinF = z * s;
		setTransformArbitrarily(x * x * oneMinusC + c, xy * oneMinusC - zsinF, zx * oneMinusC + ysinF,
				xy * oneMinusC + zsinF, y * y * oneMinusC + c, yz * oneMinusC - xsinF,
				zx * oneMinusC - ysinF, yz * oneMinusC + xsinF, z * z * oneMinusC + c);
	}//setRotateRad
	
	@Override
	public void setX(float x) {
		// Passes the current y and z back through setPosition so that only x changes.
		setPosition(x, t[13], t[14]);
	}//setX
	
	@Override
	public void setY(float y) {
		setPosition(t[12], y, t[14]);
	}//setY
	
	public void setZ(float z) {
		t[14] = z;
	}//setZ

	public void transformArbitrary(float eX, float fX, float gX, float eY, float fY, float gY, float eZ, float fZ, float gZ) {
		// Multiplies the current three columns by the matrix whose columns are (eX, eY, eZ), (fX,
		// fY, fZ) and (gX, gY, gZ). All nine results are computed before any store because each
		// one reads all three old columns; the position at 12-14 is unchanged.
		float newEX = t[0] * eX + t[4] * eY + t[8] * eZ;
		float newEY = t[1] * eX + t[5] * eY + t[9] * eZ;
		float newEZ = t[2] * eX + t[6] * eY + t[10] * eZ;
		float newFX = t[0] * fX + t[4] * fY + t[8] * fZ;
		float newFY = t[1] * fX + t[5] * fY + t[9] * fZ;
		float newFZ = t[2] * fX + t[6] * fY + t[10] * fZ;
		float newGX = t[0] * gX + t[4] * gY + t[8] * gZ;
		float newGY = t[1] * gX + t[5] * gY + t[9] * gZ;
		float newGZ = t[2] * gX + t[6] * gY + t[10] * gZ;
		t[0] = newEX;  t[4] = newFX;  t[8] = newGX;
		t[1] = newEY;  t[5] = newFY;  t[9] = newGY;
		t[2] = newEZ;  t[6] = newFZ;  t[10] = newGZ;
	}//transformArbitrary
	
	public void translateWorld(final float Xleft, final float Yup, final float Zout) {
		// Adds straight to the position, so the offset is not turned or scaled by the columns at
		// 0-10.
		t[12] += Xleft;  t[13] += Yup;  t[14] += Zout;
	}//translateWorld

	
}
