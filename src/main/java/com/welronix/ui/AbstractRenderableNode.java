/*
 * Base class for scene-graph nodes drawn with OpenGL ES 1.x, each holding a transform, an optional
 * texture and an RGBA tint. render pushes the matrix, multiplies in t, sets texture state and the
 * premultiplied tint, calls the subclass's doRender, then renders children inside the same pushed
 * matrix. Alpha is inherited down the tree: opacity changes push this node's premultiplied alpha
 * to every descendant through propagateAncestorOpacity and setAncestorOpacity. The static lastUID
 * is shared by every node and records which node rendered last.
 */
package com.welronix.ui;

import com.welronix.ui.interfaces.Fadable;
import com.welronix.util.RGBAColor;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractRenderableNode extends Node implements Fadable {
	public Texture2D texture;
	/**
	 * Column-major 4x4 matrix in the layout glMultMatrixf takes; elements 12 and 13 hold the x and
	 * y translation.
	 */
	protected float t[] = {1,0,0,0,
			0,1,0,0,
			0,0,1,0,
			0,0,0,1};

	protected float r = 1;
	protected float g = 1;
	protected float b = 1;
	protected float a = 1;
	protected float premultipliedR = 1;
	protected float premultipliedG = 1;
	protected float premultipliedB = 1;
	protected float premultipliedA = 1;
	protected float ancestorAlpha = 1;
	protected boolean colored = false;
	public boolean visible = true;
	
	public int uid;
	/**
	 * Holds the uid of the node rendered most recently, across all nodes; its initial 0 matches no
	 * node because ids start at 1.
	 */
	protected static int lastUID = 0;
	private static int nextUID = 1;
	public static int getUID() {
		return nextUID++;
	}
	
	public AbstractRenderableNode() {
		uid = getUID();
	}
	
	/**
	 * Recomputes this node's premultiplied colour from the newly inherited alpha, then passes its
	 * own result down. Example: a=0.5 under ancestor alpha 0.5 gives premultipliedA 0.25, and r=1
	 * then gives premultipliedR 0.25, so colored becomes true.
	 */
	private void setAncestorOpacity(float alpha)
	{
		ancestorAlpha = alpha;
		premultipliedA = a * ancestorAlpha;
		premultipliedR = r * premultipliedA;
		premultipliedG = g * premultipliedA;
		premultipliedB = b * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
		
		propagateAncestorOpacity(premultipliedA);
	}
	
	protected void doRender(GL10 gl)
	{	
	}
	
	public float getBlue() {
		return b;
	}

	public RGBAColor getColor() {
		return new RGBAColor(r, g, b,a);
	}

	public float getGreen() {
		return g;
	}

	public float getOpacity() {
		return a;
	}

	public float getRed() {
		return r;
	}

	/**
	 * Transposes t into row-major order. A length of 9 gives the upper-left 3x3, 12 to 15 add the
	 * translation column as a 3x4, and 16 or more also fill the bottom row; lengths 10 and 11
	 * throw.
	 */
	public void getTransformRowMajor(float[] m) {
		if (m.length == 9) {
			m[0] = t[0];
			m[1] = t[4];
			m[2] = t[8];

			m[3] = t[1];
			m[4] = t[5];
			m[5] = t[9];

			m[6] = t[2];
			m[7] = t[6];
			m[8] = t[10];
		} else if (m.length >= 12) {
			m[0] = t[0];
			m[1] = t[4];
			m[2] = t[8];
			m[3] = t[12];

			m[4] = t[1];
			m[5] = t[5];
			m[6] = t[9];
			m[7] = t[13];

			m[8] = t[2];
			m[9] = t[6];
			m[10] = t[10];
			m[11] = t[14];
			
			if (m.length >= 16) {
				m[12] = t[3];
				m[13] = t[7];
				m[14] = t[11];
				m[15] = t[15];
			}

		} else {
			throw new IllegalArgumentException("m isn't the right size (" + m.length  + ", must be 9, >=12, or >=16)");
		}
	}

	public boolean isVisible() {
		return visible;
	}
	
	protected void propagateAncestorOpacity(float alpha)
	{
		Vector<Node> children = getChildrenNodes();
		int count = children.size();
		for (int i=0; i<count; i++)
		{
			// Every child must be an AbstractRenderableNode, or this cast throws
			// ClassCastException.
			AbstractRenderableNode n = (AbstractRenderableNode)children.elementAt(i);
			n.setAncestorOpacity(alpha);
		}
	}

	public void render(GL10 gl) {
		if (visible)
		{
			gl.glPushMatrix();
			gl.glMultMatrixf(t, 0);
			// Texture enable and bind are skipped only when this same node was also the last one
			// rendered.
			if (lastUID != uid) {
				if (texture != null)
				{
					gl.glEnable(GL10.GL_TEXTURE_2D);
					texture.bind();
				}
				else
					gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			if (colored)
				gl.glColor4f(premultipliedR, premultipliedG, premultipliedB, premultipliedA);
			
			doRender(gl);
			
			if (texture != null)
				texture.unbind();

			// Resets to opaque white so that children and later nodes without a tint are not drawn
			// with this one.
			if (colored)
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	
			lastUID = uid;
			
			// Children render while this node's matrix is still pushed, so their transforms
			// compose with this node's.
			renderChildren(gl);
			
			gl.glPopMatrix();
		}
	}
	
	protected void renderChildren(GL10 gl)
	{
		Vector<Node> children = getChildrenNodes();
		int count = children.size();
		for (int i=0; i<count; i++)
		{
			AbstractRenderableNode n = (AbstractRenderableNode)children.elementAt(i);
			n.render(gl);
		}
	}
	
	public void setBlue(float blue) {
		b = blue;
		premultipliedB = b * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
	}
	
	public void setColor(float red, float green, float blue, float alpha) {
		r = red;
		g = green;
		b = blue;
		// Only an alpha change is pushed to descendants, because children inherit alpha and not
		// RGB.
		if (a != alpha)
		{
			a = alpha;
			premultipliedA = a * ancestorAlpha;
			propagateAncestorOpacity(premultipliedA);
		}
		premultipliedR = r * premultipliedA;
		premultipliedG = g * premultipliedA;
		premultipliedB = b * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
	}

	public void setColor(RGBAColor c) {
		setColor(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}
	
	public void setGreen(float green) {
		g = green;
		premultipliedG = g * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
	}

	public void setOpacity(float alpha) {
		if (a != alpha)
		{
			a = alpha;
			premultipliedA = ancestorAlpha * a;
			propagateAncestorOpacity(premultipliedA);
			premultipliedR = r * premultipliedA;
			premultipliedG = g * premultipliedA;
			premultipliedB = b * premultipliedA;
			colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
		}
	}

	public void setRed(float red) {
		r = red;
		premultipliedR = r * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1;
	}
	
	/**
	 * Sets only the upper-left 3x3 of t. The first digit of each parameter name is the column and
	 * the second is the row, and the translation is left unchanged.
	 */
	public void setTransformArbitrarily(float m00, float m10, float m20,
            									float m01, float m11, float m21,
            									float m02, float m12, float m22) {
		t[0] = m00;
		t[1] = m01;
		t[2] = m02;
		
		t[4] = m10;
		t[5] = m11;
		t[6] = m12;
		
		t[8] = m20;
		t[9] = m21;
		t[10] = m22;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setX(float x) {
		t[12] = x;
	}

	public void setY(float y) {
		t[13] = y;
	}
}
