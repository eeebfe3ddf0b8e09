package com.welronix.ui;

import com.welronix.ui.interfaces.Movable;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderable node whose position, size, rotation and scale are kept folded into the transform
 * array t. It can fill its bounds with a background color, a texture or both, and can scissor-clip
 * its subtree.
 */
public class View extends AbstractRenderableNode implements Movable {

	private float x;
	private float y;
	private float rotation;
	private float scaleX = 1f;
	private float scaleY = 1f;

	private float width;
	private float height;
	
	private Rect.Int clipRect;

	private FloatBuffer vertexBuffer;
	private float[] vertices;
	
	private static ShortBuffer UNIT_TEXTURE_COORDINATE_BUFFER;
	static
	{
		// Two shorts per corner, four corners, so 16 bytes. The corner order
		// (0,0),(0,1),(1,0),(1,1) matches the vertex order written in doRender, so the whole
		// texture maps once onto the rect.
		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 4);
		// Direct buffers handed to GL must use the platform's native byte order.
		vbb.order(ByteOrder.nativeOrder());
		UNIT_TEXTURE_COORDINATE_BUFFER = vbb.asShortBuffer();
		UNIT_TEXTURE_COORDINATE_BUFFER.put(new short[] { 0, 0, 0, 1, 1, 0, 1, 1 });
		UNIT_TEXTURE_COORDINATE_BUFFER.rewind();
	}
	protected RGBAColor backgroundColor;
	public int tag;
	
	private Insets.Int clickInsets;
	private Rect.Int tempRect;

	private boolean clippingEnabled;
	private OpenGLState stateChange;
	
	private boolean focusable;
	private boolean focused;
	
	/**
	 * Without arguments the view sits at the origin and covers the whole screen.
	 */
	public View()
	{
		width = Director.screenSize.width;
		height = Director.screenSize.height;
	}
	
	public View(Point initialPosition)
	{
		// Only the position is set here; width and height stay 0 until given.
		setPosition(initialPosition);
	}
	
	public View(Rect initialRect)
	{
		// A null rect leaves the view at the origin with zero size.
		if(initialRect != null)
		{
			setRect(initialRect);
		}
	}

	/**
	 * Converts the clip rect from this view's coordinates into scene coordinates and writes it
	 * into the scissor state change. The state and changer are created on first use. When the
	 * conversion yields null, the previous scissor rect is left as it was.
	 */
	private void resetClipRect()
	{
		Scene scene = getScene();

		if (tempRect == null)
		{
			tempRect = new Rect.Int();
		}


		Rect result = convertRect(this, scene, clipRect, tempRect);
		if (result != null)
		{
			if (stateChange == null)
			{
				stateChange = new OpenGLState();
			}
			OpenGLState.ScissorChanger scissor = (OpenGLState.ScissorChanger) stateChange.getStateChangeForName(OpenGLState.SCISSOR_CHANGER_NAME);
			if (scissor == null) {
				scissor = new OpenGLState.ScissorChanger(result, true, false);
				stateChange.addStateChange(scissor);
			} else {
				scissor.setRect(result);
			}
		}
	}

	/**
	 * Rebuilds the 2D part of the 4x4 transform t. Entries 0, 1, 4 and 5 hold the rotation and
	 * scale terms, and 12 and 13 hold the translation. Every setter of position, size, rotation or
	 * scale must end by calling this.
	 */
	private void resetRotationAndScaling()
	{
		// Without rotation the matrix is plain scale plus translation, e.g. scaleX 2 and x 10 give
		// t[0] = 2 and t[12] = 10.
		if (rotation == 0f)
		{
			t[0] = scaleX;
			t[1] = 0f;
			t[4] = 0f;
			t[5] = scaleY;
			t[12] = x;
			t[13] = y;
		}
		else
		{
			// Rotation is in radians, since it goes straight into Math.cos and Math.sin.
			final float cos = (float)Math.cos(rotation);
			final float sin = (float)Math.sin(rotation);
			final float half_w = width * 0.5f;
			final float half_h = height * 0.5f;
			t[0] = (scaleX*cos);
			t[1] = (scaleY*sin);
			t[4] = (-scaleX*sin);
			t[5] = (scaleY*cos);

			// Shifts the x translation so the turn pivots on the view's horizontal center. For
			// example, width 100 rotated by pi (cos -1, sin 0) gives 50 + 50 = 100 before scaling.
			t[12] = (half_w-half_w*cos+half_h*sin)*scaleX+x;
			t[13] = (half_h-half_w*sin-half_h*cos)*scaleY+y;
		}
	}

	public void addChild(View child)
	{
		addChildNode(child);
	}
	public boolean bringChildNodeToFront(View child) {
		return super.bringChildNodeToFront(child);
	}
	public void bringChildToFront(View child)
	{
		bringChildNodeToFront(child);
	}
	
	protected void doRender(GL10 gl)
	{
		if (backgroundColor != null || texture != null)
		{
			// The texture coordinate array is switched off only for this draw and switched back on
			// at the end. Other nodes can therefore rely on it being enabled.
			if (texture == null)
			{
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			} else
			{
				gl.glTexCoordPointer(2, GL10.GL_SHORT, 0, UNIT_TEXTURE_COORDINATE_BUFFER);
			}

			// draw a rect
			if (vertices == null) {
				vertices = new float[8];

				// Initialize the vertices byte buffer for shape coordinates.
				ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); // (# of coordinate values * 4 bytes per float)
				vbb.order(ByteOrder.nativeOrder());
				vertexBuffer = vbb.asFloatBuffer();
			}
			vertices[3] = height;
			vertices[4] = width;
			vertices[6] = width;
			vertices[7] = height;


			vertexBuffer.put(vertices);
			// put leaves the position at the end, so rewind for GL and for the next put.
			vertexBuffer.rewind();

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			if (backgroundColor != null)
			{
				// Color is premultiplied by its own alpha and by the node's premultiplied tint.
				// For example, red 1 with alpha 0.5 and an all-1 tint draws as (0.5, 0, 0, 0.5).
				final float a = backgroundColor.getAlpha();
				gl.glColor4f(backgroundColor.getRed()*premultipliedR*a, backgroundColor.getGreen()*premultipliedG*a, backgroundColor.getBlue()*premultipliedB*a, a*premultipliedA);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			// Resets to opaque white so later draws are not tinted. When the node is colored, its
			// renderer does the reset.
			if (backgroundColor != null && !colored) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			if (texture == null)
			{
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}
	
	/**
	 * Depth-first search in child order: a focusable descendant wins over this view. A hidden or
	 * interaction-disabled view skips its whole subtree. Every child must be a View or the cast
	 * fails.
	 */
	public View findFocusableChild()
	{
		if(isInteractionEnabled())
		{
			Vector<Node> list = getChildrenNodes();
			int length = list.size();
			for(int i = 0; i < length; i++)
			{
				View child = (View)list.elementAt(i);
				child = child.findFocusableChild();
				if(child != null)
				{
					return child;
				}
			}
			return focusable ? this : null;
		}
		return null;
	}
	
	protected void focusChanged(boolean hasFocus)
	{
		setFocusedNode(this, hasFocus);
	}

	/**
	 * Gets the background color. Clients can modify the color
	 * object returned by this method to change the background
	 * color of this view. If no background color has been set,
	 * this method returns null.
	 * 
	 * @return the background color of this view
	 */
	public RGBAColor getBackgroundColor()
	{
		return backgroundColor;
	}

	public View getChildAt(int index)
	{
		return (View)getNodeAt(index);
	}

	public Vector<Node> getChildren()
	{
		return getChildrenNodes();
	}

	public Insets.Int getClickAreaPadding()
	{
		return clickInsets;
	}
	
	public Rect getClipRect()
	{
		return clipRect;
	}

	public float getHeight()
	{
		return height;
	}

	/**
	 * Returns a new Point each call, so changing it does not move the view.
	 */
	public Point getPosition()
	{
		return new Point.Float(x, y);
	}

	public Rect getRect()
	{
		return new Rect.Float(getXf(), getYf(), width, height);
	}

	public float getRotation()
	{
		return rotation;
	}
	
	public float getScaleX()
	{
		return scaleX;
	}
	
	public float getScaleY()
	{
		return scaleY;
	}

	/**
	 * Walks up the parents to the nearest Scene. Returns null when the view is not under one.
	 */
	public Scene getScene()
	{
		Node n = getParentNode();
		while ((n != null) && !(n instanceof Scene))
		{
			n = n.getParentNode();
		}
		return (Scene)n;
	}

	public Size getSize()
	{
		return new Size.Float(width, height);
	}

	public View getSuperView()
	{
		Node parent = getParentNode();
		return parent instanceof View ? (View)parent : null;
	}

	public float getWidth()
	{
		return width;
	}

	public int getX()
	{
		return (int)x;
	}

	public float getXf()
	{
		return x;
	}

	public int getY()
	{
		return (int)y;
	}
	
	public float getYf() {
		return y;
	}

	public void insertChild(View child, int index)
	{
		insertChildNode(child, index);
	}
	
    protected void invalidate()
    {
    	try 
    	{
			// Thrown and caught only to print a stack trace naming the caller; nothing else
			// happens.
			throw new Throwable();
		} 
    	catch (Throwable e) 
		{
			System.err.println("You have called \"invalidate()\" in the OpenGL libraries.");
			System.err.println("You should never do that. Invalidate should not be called from shared classes.");
			e.printStackTrace();
		}
    }

	public boolean isClippingEnabled()
	{
		return clippingEnabled;
	}

	public boolean isFocusable()
	{
		// The flag alone is not enough: hidden or interaction-disabled views report false.
		return focusable && isInteractionEnabled();
	}

	public boolean isFocused()
	{
		return focused;
	}

	public boolean isInteractionEnabled()
	{
		return isVisible() && super.isInteractionEnabled();
	}
	
	public void removeAllChildren()
	{
		removeAllChildNodes();
	}

	public void removeChild(View child)
	{
		removeChildNode(child);
	}
	
	/**
	 * Render this view and its children. Transforming, scaling, and rotating is taken care of.
	 */
	public void render(GL10 gl)
	{
		if (visible)
		{
			// Read once so that the push and the pop follow the same decision, even if clipping is
			// toggled during the render of children.
			final boolean clipping = clippingEnabled;

			OpenGLStateStack stateStack = null;
			if (clipping)
			{
				// Recomputed on every clipped render because this view or its ancestors may have
				// moved.
				resetClipRect();
				stateStack = Director.getStateStack();
				stateStack.push(gl, stateChange);
			}

			super.render(gl);

			if (clipping)
			{
				// Must pair with the push above, or the scissor state leaks into sibling
				// rendering.
				stateStack.popState(gl);
			}
		}
	}

	public boolean sendChildNodeToBack(View child) {
		return super.sendChildNodeToBack(child);
	}
	public void sendChildToBack(View child)
	{
		sendChildNodeToBack(child);
	}

	public void setBackgroundColor(RGBAColor c)
	{
		this.backgroundColor = c;
	}

	public void setClickAreaPadding(int top, int left, int right, int bottom)
	{
		if (clickInsets == null)
		{
			// All-zero padding on a view without insets keeps clickInsets null, so
			// getClickAreaPadding returns null rather than zero insets.
			if ((top == 0) && (left == 0) && (right == 0) && (bottom == 0))
			{
				// Already 0, so just keep it null
				return;
			}
			clickInsets = new Insets.Int();
		}
		clickInsets.set(right, bottom, top, left);
	}

	/**
	 * Set the clip rect of this view to the given rectangle. The clip rect avoids any drawing outside of the rectangle
	 * that is associated with this view; setting the clip rect does not affect view layout or click areas.
	 */
	public void setClipRect(int x, int y, int width, int height)
	{
		if (clipRect == null)
		{
			clipRect = new Rect.Int();
		}
		clipRect.set(x, y, width, height);
	}
	
	public void setClipRect(Rect rect) {
		if(rect != null) {
			setClipRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}
		else {
			// Null clears the clip rect and also turns clipping off.
			clipRect = null;
			setClippingEnabled(false);
		}
	}
	
	/**
	 * Set the clip rect to cover the super view's area, relative to this view's position.
	 */
	public void setClipRectFillParent()
	{
		// Requires a superview, or this throws a NullPointerException. Positions are truncated to
		// ints.
		Size parentSize = getSuperView().getSize();
		clipRect = new Rect.Int(-getX(), -getY(), parentSize.getWidth(), parentSize.getHeight());
	}

	/**
	 * Set whether or not this view will clip any drawing that is not associated with it. If no clip rect has been
	 * set, enabling clipping uses the view's own bounds.
	 * <p>
	 * Note that clipping must be enabled for the view's <b>children</b> to be clipped to this view's
	 * clip rectangle.
	 * 
	 * @param clippingEnabled true if the view should clip to the set clip rect
	 */
	public void setClippingEnabled(boolean clippingEnabled)
	{
		// Acts only on a change. Disabling drops the scissor changer, so the next clipped render
		// creates a new one.
		if (this.clippingEnabled != clippingEnabled)
		{
			this.clippingEnabled = clippingEnabled;
			if (!clippingEnabled)
			{
				// the state is only created once a clipped render has happened
				if (stateChange != null)
				{
					stateChange.removeStateChangeNamed(OpenGLState.SCISSOR_CHANGER_NAME);
				}
			} else
			{
				if(clipRect == null)
				{
					// The bounds are captured when clipping is enabled; later size changes do not
					// update them.
					clipRect = new Rect.Int(0, 0, (int)getWidth(), (int)getHeight());
				}
			}
		}
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}
	
	void setFocusedInternal(boolean focused)
	{
		this.focused = focused;
		focusChanged(focused);
	}

	public void setHeight(float height)
	{
		setRect(x, y, width, height);
	}
	
	/**
	 * Move the view to the given position, keeping its size.
	 * 
	 * @param x         desired x position
	 * @param y         desired y position
	 */
    public void setPosition(float x, float y)
    {
    	setRect(x, y, width, height);
    }

	public void setPosition(int x, int y)
	{
		setRect(x, y, width, height);
	}

	public void setPosition(Point p)
	{
		setRect(p.getXf(), p.getYf(), width, height);
	}

	/**
	 * All position and size setters route through here so the transform stays in sync.
	 */
	public void setRect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		resetRotationAndScaling();
	}

	public void setRect(Rect r)
	{
		// r must not be null.
		x = r.getXf();
		y = r.getYf();
		width = r.getWidth();
		height = r.getHeight();
		resetRotationAndScaling();
	}
	
	public void setRotation(float rotation)
	{
		// Skips the matrix rebuild when the angle is unchanged.
		if (this.rotation != rotation)
		{
			this.rotation = rotation;
			resetRotationAndScaling();
		}
	}

	/**
	 * Set the scale for the view.
	 * 
	 * @param scale
	 *            the scale in both the x and y direction.
	 */
	public void setScale(float scale)
	{
		this.scaleX = scale;
		this.scaleY = scale;
		resetRotationAndScaling();
	}

	/**
	 * Set the scale for the view, different in the x and y directions.
	 * 
	 * @param scaleX
	 *            the scale in the x direction
	 * @param scaleY
	 *            the scale in the y direction
	 */
	public void setScale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		resetRotationAndScaling();
	}
	
	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
		resetRotationAndScaling();
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
		resetRotationAndScaling();
	}

	public void setSize(float width, float height)
	{
		setRect(x, y, width, height);
	}
	public void setSize(Size s)
	{
		setRect(x, y, s.getWidthf(), s.getHeightf());
	}
	
	public void setWidth(float width)
	{
		setRect(x, y, width, height);
	}

	public void setX(float x)
	{
		this.x = x;
		resetRotationAndScaling();
	}

	public void setX(int x)
	{
		this.x = x;
		resetRotationAndScaling();
	}

	public void setY(float y)
	{
		this.y = y;
		resetRotationAndScaling();
	}

	public void setY(int y)
	{
		this.y = y;
		resetRotationAndScaling();
	}
	
	/**
	 * Change the size of the view so that it fits its children's view bounds.
	 */
	public void sizeToFit()
	{
		int length = getChildrenNodes().size();
		final Rect boundRect = new Rect.Int(0, 0, 0, 0);
        Vector<Node> children = getChildren();
		for(int i = 0; i < length; i++)
		{
			// Every child must be a View. Only the size changes; the position is kept.
			View v = (View)children.elementAt(i); 
			boundRect.union(v.getRect());
		}
		
		if(boundRect.getX() < 0)
		{
			boundRect.setWidth(boundRect.getWidth()+boundRect.getX());
		}
		if(boundRect.getY() < 0)
		{
			boundRect.setHeight(boundRect.getHeight()+boundRect.getY());
		}
		setSize(boundRect.getSize());
	}
	
	protected void viewSetFocusedInternal(View v, boolean hasFocus)
	{
		// Lets subclasses set focus on another view through the package-private setter.
		v.setFocusedInternal(hasFocus);
	}

}
