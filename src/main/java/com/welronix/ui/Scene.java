package com.welronix.ui;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TouchEvent.Touch;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.SceneDelegate;
import com.welronix.util.IterableVector;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Scene is a top-level view that fills the screen and dispatches input to
 * its children and its {@link SceneDelegate}s.
 */
public class Scene extends View {
	/**
	 * Filename of the background image
	 */
	protected String backgroundImageName;
	/**
	 * Position to draw the background image
	 */
	protected Point backgroundImagePosition;
	/**
	 * Anchor for the background image
	 */
	protected int backgroundImageAnchor;
	private RGBAColor backgroundColor;
	private IterableVector<SceneDelegate> delegates = new IterableVector<SceneDelegate>();
	private View focusedView;
	private Sprite bgSprite;
	protected final String style;

	/**
	 * Creates a scene with the default style
	 */
	public Scene() {
		this(null);
	}

	/**
	 * Creates a scene with the given style
	 * 
	 * @param style
	 */
	public Scene(String style) {
		this.style = style;
		setupNode();
		setSize(Director.screenSize.width, Director.screenSize.height);
	}

	private boolean delegateTouchEvent(Touch[] touches, TouchEvent e) {
		delegates.beginIteration();
		for (int i = delegates.size() - 1; i >= 0; i--) {
			if (delegates.elementAt(i).touchEvent(this, touches, e)) {
				delegates.finishIteration();
				return true;
			}
		}
		delegates.finishIteration();
		return false;
	}

	private boolean delegateUnhandledTouchEvent(Touch[] touches, TouchEvent e) {
		delegates.beginIteration();
		for (int i = delegates.size() - 1; i >= 0; i--) {
			if (delegates.elementAt(i).unhandledTouchEvent(this, touches, e)) {
				delegates.finishIteration();
				return true;
			}
		}
		delegates.finishIteration();
		return false;
	}

	private void processRemovedTouchedNodes(Touch[] touches, TouchEvent e) {
		for (int i = 0; i < touches.length; ++i) {
			Node node = touches[i].getTouchedNode();
			if (node != null && !node.isDescendentOf(this)) {
				View v = (View) node;
				if (v == focusedView || v.isFocused()) {
					v.setFocusedInternal(false);
					focusedView = null;
				}
				touches[i].setTouchedNode(null);
			}
		}
	}

	private void queueTouch(Hashtable<View, Vector<Touch>> perViewTouchHash, Touch t, View dest) {
		Vector<Touch> touches = perViewTouchHash.get(dest);
		if (touches == null) {
			touches = new Vector<Touch>();
			perViewTouchHash.put(dest, touches);
		}
		touches.addElement(t);
	}

	private Vector sendTouches(Hashtable<View, Vector<Touch>> perViewTouchHash, TouchEvent te) {
		Vector forwarded = null;
		Enumeration<View> iter = perViewTouchHash.keys();
		while (iter.hasMoreElements()) {
			View view = iter.nextElement();
			Vector<Touch> touchVector = perViewTouchHash.get(view);
			Touch[] touches = new Touch[touchVector.size()];
			touchVector.copyInto(touches);
			if (!view.touchEvent(touches, te)) {
				if (forwarded == null)
					forwarded = new Vector<Touch>();
				for (int j = 0; j < touches.length; ++j)
					forwarded.addElement(touches[j]);
			}
		}
		return forwarded;
	}

	private void setupNode() {
		LayoutDictionary specificParameters = Layout.getDefaultProperties().getChildDictionary(this.style, false);
		LayoutDictionary nodeParameters = Layout.getDefaultProperties()
				.getChildDictionary("ui.Scene", true)
				.getMergedDictionary(specificParameters);

		backgroundImageName = nodeParameters.getString("backgroundImageName");
		backgroundImagePosition = nodeParameters.getPoint("backgroundImagePosition");
		backgroundImageAnchor = nodeParameters.getInt("backgroundImageAnchor");

		if (backgroundImageName != null) {
			Texture2D background = Texture2D.createTextureFromFile(backgroundImageName);
			Point pos = AnchorAlignment.align(
					new Size.Int(background.getWidth(), background.getHeight()), getSize(),
					backgroundImageAnchor);
			if (background.getWidth() != getWidth() || background.getHeight() != getHeight()
					|| pos.getX() != 0 || pos.getY() != 0) {
				if (bgSprite == null) {
					bgSprite = new Sprite();
					insertChild(bgSprite, 0);
				}
				bgSprite.setPosition(pos);
				bgSprite.setImage(background);
			} else {
				texture = background;
				if (bgSprite != null) {
					removeChild(bgSprite);
					bgSprite = null;
				}
			}
		}
	}

	private boolean shouldProcessTouchEvent(Touch[] touches, TouchEvent e) {
		if (e.getType() == TouchEvent.UP) {
			/*
			 * Even if the scene is disabled, let ending touches through when
			 * they already belong to a node. This way, a node that disabled
			 * the scene still receives the end of its touch.
			 */
			for (int i = 0; i < touches.length; ++i) {
				if (touches[i].getTouchedNode() != null) {
					return true;
				}
			}
		}
		return isInteractionEnabled();
	}

	/**
	 * Adds a {@link SceneDelegate}. The delegate will be called at various
	 * points in the process of sending messages to this Scene.
	 * 
	 * @param delegate
	 */
	public void addDelegate(SceneDelegate delegate) {
		delegates.addElement(delegate);
	}

	protected void becomeKey() {
	}

	/**
	 * Brings the given {@link SceneDelegate} to the top of the delegate stack.
	 * 
	 * @param delegate
	 */
	public void bringDelegateToTop(SceneDelegate delegate) {
		if (delegates.removeElement(delegate)) {
			delegates.addElement(delegate);
		}
	}

	@Override
	public RGBAColor getBackgroundColor() {
		return backgroundColor != null ? backgroundColor : RGBAColor.getBlackColor();
	}

	/**
	 * Gets the {@link Vector} of {@link SceneDelegate}s.
	 * 
	 * @return {@link Vector} of {@link SceneDelegate}s.
	 */
	public Vector<SceneDelegate> getDelegates() {
		return delegates;
	}

	/**
	 * Gets the node that is currently focused, or null if there is no focus.
	 * 
	 * @return The node that currently has the focus.
	 */
	public View getFocusedNode() {
		return focusedView;
	}

	@Override
	public boolean keyEvent(KeyEvent key) {
		if (!isInteractionEnabled()) {
			return false;
		}
		if (super.keyEvent(key)) {
			return true;
		}

		delegates.beginIteration();
		for (int i = delegates.size() - 1; i >= 0; i--) {
			if (delegates.elementAt(i).keyEvent(this, key)) {
				delegates.finishIteration();
				return true;
			}
		}
		delegates.finishIteration();

		if (focusedView != null && focusedView.isInteractionEnabled() && focusedView.keyEvent(key)) {
			return true;
		}

		delegates.beginIteration();
		for (int i = delegates.size() - 1; i >= 0; i--) {
			if (delegates.elementAt(i).unhandledKeyEvent(this, key)) {
				delegates.finishIteration();
				return true;
			}
		}
		delegates.finishIteration();

		if (key.getCharacter() == '\u0004') {
			Director.popScene();
			return true;
		}
		if (key.getCharacter() == '\u0095') {
			return true;
		}
		if (key.getCharacter() == '\n') {
			// Translate into a trackball press followed by a release
			TrackballEvent te = new TrackballEvent(TrackballEvent.CLICK, key.getTimestamp(),
					16384, 0.0f, 0.0f);
			boolean toReturn = trackballEvent(te);
			te = new TrackballEvent(TrackballEvent.UNCLICK, key.getTimestamp(),
					16384, 0.0f, 0.0f);
			toReturn |= trackballEvent(te);
			return toReturn;
		}
		return false;
	}

	/**
	 * Called when the application goes to the background.
	 */
	public void pause() {
	}

	/**
	 * Removes a {@link SceneDelegate}.
	 * 
	 * @param delegate
	 *            The {@link SceneDelegate} to remove.
	 * @return true if the delegate was removed, false if it wasn't found.
	 */
	public boolean removeDelegate(SceneDelegate delegate) {
		return delegates.removeElement(delegate);
	}

	@Override
	public void render(GL10 gl) {
		RGBAColor c = getBackgroundColor();
		gl.glClearColor(c.getRed(), c.getGreen(), c.getBlue(), 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		super.render(gl);
	}

	protected void resignKey() {
		setFocusedView(null);
	}

	/**
	 * Called when the application comes back to the foreground.
	 */
	public void resume() {
	}

	/**
	 * Called after this scene has appeared.
	 * 
	 * @param animated
	 *            True if the transition to this scene is animated.
	 */
	public void sceneDidAppear(boolean animated) {
	}

	/**
	 * Called after this scene has disappeared.
	 * 
	 * @param animated
	 *            True if the transition to another scene is animated.
	 */
	public void sceneDidDisappear(boolean animated) {
	}

	/**
	 * Called when this scene is about to appear.
	 * 
	 * @param animated
	 *            True if the transition to this scene is animated.
	 */
	public void sceneWillAppear(boolean animated) {
	}

	/**
	 * Called when this scene is about to disappear.
	 * 
	 * @param animated
	 *            True if the transition is animated.
	 */
	public void sceneWillDisappear(boolean animated) {
	}

	@Override
	public boolean sendChildNodeToBack(View child) {
		Vector<Node> children = getChildren();
		if (children == null) {
			return false;
		}
		int index = children.indexOf(child);
		if (index > 0) {
			children.removeElementAt(index);

			// keep the background sprite behind everything else
			if (bgSprite != null) {
				children.insertElementAt(child, 1);
			} else {
				children.insertElementAt(child, 0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends the given {@link SceneDelegate} to the bottom of the delegate
	 * stack.
	 * 
	 * @param delegate
	 *            The delegate to move to the bottom.
	 */
	public void sendDelegateToBottom(SceneDelegate delegate) {
		if (delegates.removeElement(delegate)) {
			delegates.insertElementAt(delegate, 0);
		}
	}

	@Override
	public void setBackgroundColor(RGBAColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setFocusedView(View newFoc) {
		if (newFoc != null && !newFoc.isFocusable()) {
			return;
		}
		if (focusedView != null) {
			focusedView.setFocusedInternal(false);
		}
		focusedView = newFoc;
		if (focusedView != null) {
			focusedView.setFocusedInternal(true);
		}
	}

	/**
	 * Replaces oldD with newD in the SceneDelegate stack.
	 * 
	 * @param oldD
	 * @param newD
	 * @return true if the swap succeeded, false if oldD wasn't found.
	 */
	public boolean swapDelegate(SceneDelegate oldD, SceneDelegate newD) {
		int index = delegates.getUpToDateView().indexOf(oldD);
		if (index == -1) {
			return false;
		}
		delegates.setElementAt(newD, index);
		return true;
	}

	@Override
	public boolean touchEvent(Touch[] touches, TouchEvent e) {
		if (!shouldProcessTouchEvent(touches, e)) {
			return false;
		}

		if (super.touchEvent(touches, e)) {
			return true;
		}
		if (delegateTouchEvent(touches, e)) {
			return true;
		}

		processRemovedTouchedNodes(touches, e);

		int type = e.getType();
		Vector unhandledTouches = null;
		Hashtable<View, Vector<Touch>> perViewTouchHash = new Hashtable<View, Vector<Touch>>();
		int x = getX();
		int y = getY();

		for (int i = 0; i < touches.length; ++i) {
			View v = (View) touches[i].getTouchedNode();
			if (type == TouchEvent.DOWN || v == null) {
				if (type == TouchEvent.UP || type == TouchEvent.CANCEL) {
					// don't do anything
				} else {
					/*
					 * find the view that should handle the touch and update
					 * focus.
					 */
					Point p = touches[i].getLocation();
					v = hitTest(p.getX() - x, p.getY() - y);
					if (v != null && v != this) {
						if (i == 0) {
							// only update focus for the first touch
							setFocusedView(v);
						}
						touches[i].setTouchedNode(v);
						queueTouch(perViewTouchHash, touches[i], v);
						continue;
					}
				}
				if (unhandledTouches == null)
					unhandledTouches = new Vector();
				unhandledTouches.addElement(touches[i]);
			} else {
				queueTouch(perViewTouchHash, touches[i], v);
				if ((type == TouchEvent.UP || type == TouchEvent.CANCEL)
						&& v == focusedView) {
					setFocusedView(null);
				}
			}
		}

		Vector stillNotHandledTouches = sendTouches(perViewTouchHash, e);
		if (unhandledTouches != null) {
			if (stillNotHandledTouches != null) {
				for (int i = 0; i < stillNotHandledTouches.size(); ++i) {
					unhandledTouches.addElement(stillNotHandledTouches.elementAt(i));
				}
			}
			stillNotHandledTouches = unhandledTouches;
		}
		if (stillNotHandledTouches != null) {
			Touch[] t = new Touch[stillNotHandledTouches.size()];
			stillNotHandledTouches.copyInto(t);

			if (!delegateUnhandledTouchEvent(t, e)) {
				if (t.length < touches.length) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean trackballEvent(TrackballEvent evt) {
		if (!isInteractionEnabled()
				&& !(evt.getType() == TrackballEvent.UNCLICK && focusedView != null)) {
			return false;
		}
		if (super.trackballEvent(evt)) {
			return true;
		}

		delegates.beginIteration();
		for (int i = delegates.size() - 1; i >= 0; i--) {
			if ((evt.getDX() != 0 || evt.getDY() != 0 || evt.getType() != TrackballEvent.MOVE)
					&& delegates.elementAt(i).trackballEvent(this, evt)) {
				delegates.finishIteration();
				return true;
			}
		}
		delegates.finishIteration();

		if (focusedView != null && !focusedView.isDescendentOf(this)) {
			focusedView.setFocusedInternal(false);
			focusedView = null;
		}

		if (focusedView == null) {
			View foc = findFocusableChild();
			if (foc != null) {
				Point p = View.convertPoint(foc, this, Point.POINT_ZERO);
				Rect r = Rect.clone(foc.getRect());
				r.setPosition(p);
				if (getRect().doesIntersect(r)) {
					setFocusedView(foc);
					return true;
				}
			}
		}

		if (focusedView != null && focusedView.isInteractionEnabled()) {
			if (!focusedView.trackballEvent(evt)) {
				if (evt.getType() != TrackballEvent.MOVE
						|| (evt.getDX() == 0 && evt.getDY() == 0)) {
					return false;
				}
				View nextFoc = focusedView.nextFocus(evt);
				if (nextFoc != null && nextFoc.isInteractionEnabled()
						&& nextFoc.isDescendentOf(this)) {
					setFocusedView(nextFoc);
				}
			}
		}
		return true;
	}

	@Override
	protected void update(float dt) {
		delegates.beginIteration();
		int size = delegates.size();
		for (int i = 0; i < size; i++) {
			delegates.elementAt(i).update(this, dt);
		}
		delegates.finishIteration();

		updateChildren(dt);
		updateActions(dt);
	}

}
