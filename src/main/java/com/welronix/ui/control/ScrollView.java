/*
 * Scrolls content inside its superview by moving this view itself. The ScrollController reports
 * offsets through setScrollLocation, which places the view at the negated offset and notifies
 * listeners. Touches are all claimed through hitTest; they either drive the controller or go to
 * the child they began on, tracked in touchToSubview, and mapped touches are cancelled once a
 * scroll gesture starts. Focus and scrolling work both ways: focusing a child scrolls it into
 * view, starting a scroll takes focus back, and an optional scene delegate turns trackball moves
 * into focus changes or scrolling. sizeToFit gives the controller one-pixel pages along a single
 * axis, which lets getScrollingRect and scrollToRect treat page numbers as pixel offsets.
 */
package com.welronix.ui.control;

import com.welronix.ui.Node;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TouchEvent.Touch;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.IterableVector;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ScrollView extends View implements ScrollController.Scrollable, Node.NodeIterator {
	/**
	 * Notified with the unrounded scroll offsets, and only when setScrollLocation actually moves
	 * this view.
	 */
	public interface Listener {
		public void setScrollLocation(ScrollController controller, float x, float y);
	}
	
    private ScrollController scrollController = new ScrollController(this);
    private ScrollViewDelegate delegate;
    /**
     * Set in setFocusedNode: true while a descendant rather than this view holds focus. The
     * delegate's trackball handling runs only while it is true.
     */
    private boolean childHasFocus = false;
    private boolean cullRenderingOfOffScreenViews = true;
    private IterableVector<Listener> listeners = new IterableVector<Listener>();
    /**
     * Maps each touch that began on a child to that child, so its later moves and its end reach
     * the same view. An entry is dropped when the touch ends or is cancelled, or when its view
     * leaves this subtree.
     */
    private Hashtable<TouchEvent.Touch, View> touchToSubview;
    /**
     * Reused by every getVisibleRect call, so a returned visible rect is overwritten by the next
     * call and must not be kept.
     */
    private Rect tmpVisibleRect = new Rect.Int(0, 0, 0, 0);
    public ScrollView() {
        super();
        // Focusable so that focus can fall back to the scroll view itself when no child qualifies.
        setFocusable(true);
        touchToSubview = new Hashtable<TouchEvent.Touch, View>();
    }
    
    public boolean getDelaysScrolling() {
        return scrollController.getDelaysScrolling();
    }
    
    public void setDelaysScrolling(boolean delaysScrolling) {
        scrollController.setDelaysScrolling(delaysScrolling);
    }
    
    public void addListener(Listener listener) {
		listeners.addElement(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.removeElement(listener);
	}
    
    /**
     * Picks the trackball's dominant axis, with ties going vertical, and reports whether the
     * target page can still move that way. For example, dx=3 and dy=-1 with target page 4 of 5
     * pages returns false, because 4 is already the last page.
     */
    private boolean canScrollFromEvent(TrackballEvent event) {
        int dx = event.getDX();
        int dy = event.getDY();
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                return scrollController.getTargetPageX() < scrollController.getPageCountX()-1;
            } else {
                return scrollController.getTargetPageX() > 0;
            }
        } else {
            if (dy > 0) {
                return scrollController.getTargetPageY() < scrollController.getPageCountY()-1;
            } else {
                return scrollController.getTargetPageY() > 0;
            }
        }
    }
    
    @Override
    public View findClosest(View searchingFrom, int dx, int dy, boolean anyDirection) {
        // Candidates are scored by the distance from their centre to the centre of searchingFrom,
        // both taken in searchingFrom's coordinates.
        Point.Float pos = new Point.Float(searchingFrom.getWidth() / 2.0f, searchingFrom.getHeight() / 2.0f);
        Vector childrenNodes = getChildrenNodes();
        View result = null;
        float resultScore = Float.MAX_VALUE;
        int numChildren = childrenNodes.size();
        // Only candidates lying wholly inside the visible rect are eligible, so focus does not
        // jump to an off-screen child.
        Rect visibleRect = getVisibleRect();
        for (int i = 0; i < numChildren; i++) {
            Node node = (Node) childrenNodes.elementAt(i);
            View view = node.findClosest(searchingFrom, dx, dy, anyDirection);
            if (view != null) {
                if (visibleRect.contains(view.getRect())) { // simplistic calculation, ignoring rotation and skew
                    // don't accept views not in the direction we're looking for
                    if (anyDirection || isNodeInDirectionOfTestNode(view, searchingFrom, dx, dy)) {
                        float score = Node.convertPoint(view, searchingFrom, new Point.Int((int) view.getWidth() / 2, (int) view.getHeight() / 2)).distance(pos);
                        if (score < resultScore) {
                            result = view;
                            resultScore = score;
                        }
                    }
                }
            }
        }
        // With no eligible child, the scroll view itself takes focus if it is focusable and
        // interactive.
        if (result == null && isFocusable() && isInteractionEnabled()) {
            result = this;
        }
        return result;
    }
    
    @Override
    public View findFocusableChild() {
        if (!isInteractionEnabled()) {
            return null;
        }
        Vector childrenNodes = getChildrenNodes();
        int numNodes = childrenNodes.size();
        Rect visibleRect = getVisibleRect();
        // Returns the first child, in child order, whose focusable descendant is fully visible;
        // the children after it are not examined.
        for (int i = 0; i < numNodes; i++) {
            View node = (View) childrenNodes.elementAt(i);
            View child = node.findFocusableChild();
            if (null != child) {
                if (visibleRect.contains(child.getRect())) { // simplistic calculation, ignoring rotation and skew
                    return child;
                }
            }
        }
        if (isFocusable()) {
            return this;
        } else {
            return null;
        }
    }
    
    /**
     * Added to the scene by addDelegateToScene. Scene-level touches then feed the scroll
     * controller without being consumed, and trackball moves are handled while a child has focus.
     */
    private class ScrollViewDelegate extends SceneDelegateAdapter {
    	@Override
    	public boolean touchEvent(Scene scene, Touch[] touches, TouchEvent event) {
    	    scrollController.touchEvent(touches, event);
    		// Returning false leaves the touch to the other delegates and to normal dispatch.
    		return false;
    	}
    	
    	@Override
    	public boolean trackballMove(Scene scene, TrackballEvent event) {
    	    // Look at the current focused node.  If calling trackballEvent on it doesn't return false,
    	    // then use that result.  Otherwise, switch to the nearest node.
    	    if (childHasFocus) {
        	    View focusedNode = scene.getFocusedNode();
        	    if (focusedNode.isInteractionEnabled() && focusedNode.trackballEvent(event)) {
        	        return true;
        	    }
                // The scrolling rect covers both the current view and the scroll target, so a
                // child that is about to come into view still counts as visible.
                Rect visibleRect = getScrollingRect();
                Rect focusedRect = View.convertRect(focusedNode.getSuperView(), ScrollView.this, focusedNode.getRect());
                if (!visibleRect.doesIntersect(focusedRect)) {
                    // The focused child is entirely out of view, so focus returns to the scroll
                    // view and the move is not consumed.
                    scene.setFocusedView(ScrollView.this);
                    return false;
                }
                View newFocusedNode = focusedNode.nextFocus(event);
                if (newFocusedNode != null){
                    // The next focus lies outside this scroll view but there is still room to
                    // scroll that way, so focus moves to the scroll view itself instead of leaving
                    // it.
                    if (!newFocusedNode.isDescendentOf(ScrollView.this) && canScrollFromEvent(event)) {
                        scene.setFocusedView(ScrollView.this);
                    } else {
                        Rect newFocusedRect = View.convertRect(newFocusedNode.getSuperView(), ScrollView.this, newFocusedNode.getRect());
                        newFocusedRect.union(focusedRect);
                        Size unionSize = newFocusedRect.getSize();
                        Size myParentSize = getSuperView().getSize();
                        // If the old and new focus together are larger than the parent in either
                        // dimension, they cannot both be shown, so the move scrolls instead of
                        // shifting focus.
                        if (unionSize.getWidth() > myParentSize.getWidth() || unionSize.getHeight() > myParentSize.getHeight()) {                            
                            return scrollController.trackballEvent(event);
                        }
                        scene.setFocusedView(newFocusedNode);
                    }
                }else{
                	// There is no next focus in that direction, so the move scrolls instead.
                	scrollController.trackballEvent(event);
                }
                return true;
    	    }
    	    return false;
    	}
    }
    
    /**
     * Needs the view to already be in a scene. The null check on delegate keeps the delegate from
     * being added twice, and paging is turned off when it is added.
     */
    public void addDelegateToScene() {
        Scene scene = getScene();
        if (null != scene && null == delegate) {
            delegate = new ScrollViewDelegate();
            scrollController.setPagingEnabled(false);
            scene.getDelegates().addElement(delegate);
        }
    }
        
    public void removeDelegateFromScene() {
        Scene scene = getScene();
        if (null != scene && null != delegate) {
            scene.getDelegates().removeElement(delegate);
            delegate = null;
        }
    }
    
    @Override
    public View hitTest(float x, float y) {
        if (!isInteractionEnabled() || !isVisible()) {
            return null;
        }
        // Claims every point inside its own rect without descending into children, so all touches
        // arrive at touchEvent, which does its own hit-testing of children.
        if (getRect().contains(x, y)) {
            return this;
        } else {
            return null;
        }
    }
    
    @Override
    public void update(float dt) {
        scrollController.update(dt);
        // Starting a scroll pulls focus off any child and onto this view.
        if (scrollController.startedScrolling()) {
            getScene().setFocusedView(this);
        }
        super.update(dt);
    }
    
    /**
     * @return true if the description of this View might change (position or size), which might affect its superview's description.
     **/
    @Override
    protected boolean needsUpdates() {
        return true;
    }
    
    @Override
    public boolean touchEvent(Touch[] touches, TouchEvent event) {
        // Once the scroll controller claims the gesture, every touch already routed to a subview
        // is cancelled there. Each gets state CANCEL and a fake event, is unmapped, and then gets its
        // real state back so later handling sees the actual state.
        if (scrollController.touchEvent(touches, event)) {
            getScene().setFocusedView(this);
            if (touchToSubview.size() > 0) {
                Hashtable<TouchEvent.Touch, Integer> originalTouchStates = new Hashtable<TouchEvent.Touch, Integer>();
                Enumeration<Touch> touchEnum = touchToSubview.keys();
                while (touchEnum.hasMoreElements()) {
                    TouchEvent.Touch touch = touchEnum.nextElement();
                    originalTouchStates.put(touch, new Integer(touch.getState()));
                    // UP and CANCEL both end a touch, as the cleanup below treats them. Only
                    // mapped touches are rewritten, and their original states are saved above.
                    touch.setStateForScrolling(TouchEvent.CANCEL);
                }
                // The fake event carries the CANCEL phase and this event's timestamp, narrowed to
                // int.
                TouchEvent fakeEvent = TouchEvent.createFakeEvent((int) event.getTimestamp(), touches, TouchEvent.CANCEL);
                Hashtable<View, Vector<Touch>> viewToTouches = new Hashtable<View, Vector<Touch>>();
                // Only the mapped touches in this event are grouped by child and unmapped, so each
                // child gets one cancel call covering all of its touches.
                for (int i = 0; i < touches.length; i++) {
                    TouchEvent.Touch touch = touches[i];
                    View childView = viewForTouch(touch);
                    if (childView != null) {
                        Vector<Touch> touchesForView = viewToTouches.get(childView);
                        if (touchesForView == null) {
                            touchesForView = new Vector<Touch>();
                            viewToTouches.put(childView, touchesForView);
                        }
                        touchesForView.addElement(touch);
                        setViewForTouch(null, touch);
                    }
                }
                Enumeration<View> viewEnum = viewToTouches.keys();
                while (viewEnum.hasMoreElements()) {
                    View childView = viewEnum.nextElement();
                    Vector<Touch> touchesForView = viewToTouches.get(childView);
                    Touch[] sendTouches = new TouchEvent.Touch[touchesForView.size()];
                    for (int j = 0; j < sendTouches.length; j++) {
                        sendTouches[j] = touchesForView.elementAt(j);
                    }
                    childView.touchEvent(sendTouches, fakeEvent);
                }
                touchEnum = originalTouchStates.keys();
                while (touchEnum.hasMoreElements()) {
                    TouchEvent.Touch touch = touchEnum.nextElement();
                    touch.setStateForScrolling(originalTouchStates.get(touch).intValue());
                }
            }
        } else {
        	//The initial touch has changed.  Figure out which view the touch is currently mapped to.
        	Hashtable<View,Vector<Touch>> viewsToTouches = new Hashtable<View,Vector<Touch>>();
        	for(int t = 0; t < touches.length; t++){
        		Touch touch = touches[t];
        		View newSubview = viewForTouch(touch);
        		// A mapped child that has since left this subtree is forgotten, and the touch is
        		// then handled as unmapped.
        		if(newSubview != null && !newSubview.isDescendentOf(this)){
        			newSubview = null;
        			setViewForTouch(null, touch);
        		}
        		// Only a touch that has just begun (DOWN) is hit-tested. Touches already in
        		// progress stay with whatever they started on.
        		if(newSubview == null && touch.getState() == TouchEvent.DOWN){
        			//Wasn't touching a previous view, but just began and may be touching a view now.
        			View view = super.hitTest(touch.getLocationInView(getSuperView()).getXf(), touch.getLocationInView(getSuperView()).getYf());
        			// A hit on the scroll view's own area leaves the touch unmapped, so that touch
        			// only drives scrolling.
        			if(view != this){  
        				newSubview = view;
        				setViewForTouch(newSubview, touch);
        				getScene().setFocusedView(newSubview);
        			}
        		}
        		if(newSubview != null){
        			Vector<Touch> touchesForView = viewsToTouches.get(newSubview);
                    if(touchesForView == null){
                    	touchesForView = new Vector<Touch>();
                    	viewsToTouches.put(newSubview, touchesForView);
                    }
                    // During dispatch the touch reports the child as its touched node; the loop
                    // after dispatch resets every touch back to this view.
                    touch.setTouchedNode(newSubview);
	                touchesForView.addElement(touch);
	                
	                // When a touch ends on the child that holds focus, focus returns to the scroll
	                // view.
	                if(touch.getState() == TouchEvent.UP || touch.getState() == TouchEvent.CANCEL){
                		if(newSubview == getScene().getFocusedNode()){
                			getScene().setFocusedView(this);
                		}
                	}
        		}        		
        	}
        	
        	// Each child receives a single call carrying all of its touches together with the real
        	// event.
        	Enumeration<View> subviewEnum = viewsToTouches.keys();
	        while(subviewEnum.hasMoreElements()){
	        	View subview = subviewEnum.nextElement();
	        	Vector<Touch> touchesForView = viewsToTouches.get(subview);
	        	Touch[] sendTouches = new Touch[touchesForView.size()];
	        	for(int t = 0; t < sendTouches.length; t++){
	        		sendTouches[t] = touchesForView.elementAt(t);
	        	}
	        	subview.touchEvent(sendTouches, event);
	        }
        	
        	for(int t = 0; t < touches.length; t++){
        		touches[t].setTouchedNode(this);
        	}
        }
        
        //Clean up any touches that ended or were canceled.
        Enumeration<Touch> touchEnum = touchToSubview.keys();
        // Ended touches are gathered first and removed afterwards, so the Hashtable is not changed
        // while its keys are being enumerated.
        Vector<Touch> obsoleteTouches = null;
        while (touchEnum.hasMoreElements()) {
            Touch touch = touchEnum.nextElement();
            if (touch.getState() == TouchEvent.CANCEL || touch.getState() == TouchEvent.UP) {
                if (obsoleteTouches == null) {
                    obsoleteTouches = new Vector<Touch>();
                }
                obsoleteTouches.addElement(touch);
            }
        }
        if (obsoleteTouches != null) {
            for (int i = 0; i < obsoleteTouches.size(); i++) {
                setViewForTouch(null, obsoleteTouches.elementAt(i));
            }
        }
        
        // We always want the touch to be sent to us, so that scrolling gestures start from anywhere we're put on the screen
        return true;
    }
    
    /**
     * Gives the part of the content seen through the superview. Because the position is the
     * negated scroll offset, the rect starts at (-x, -y) and has the superview's size. For
     * example, position (0, -120) under a 320x240 parent gives (0, 120, 320, 240).
     */
    public Rect getVisibleRect() {
    	Rect superViewRect = getSuperView().getRect();
    	Rect myRect = getRect();
    	tmpVisibleRect.set(-myRect.getX(), -myRect.getY(), superViewRect.getWidth(), superViewRect.getHeight());
    	return tmpVisibleRect;
    }
    
    /**
     * Unites the current visible rect with the rect at the target page. For example, with position
     * x=-10, target page 30 and parent width W: tx=-30, dx=20, width becomes W+20, and the result
     * starts at 10, covering 10 through 30+W.
     */
    public Rect getScrollingRect() {
    	Rect superViewRect = getSuperView().getRect();
    	Rect myRect = getRect();
    	int x = myRect.getX();
    	int y = myRect.getY();
    	int width = superViewRect.getWidth();
    	int height = superViewRect.getHeight();
    	int tx = -scrollController.getTargetPageX();
    	int dx = x - tx;
    	if (dx > 0) {
    		width += dx;
    	} else if (dx < 0) {
    		x = tx;
    		width -= dx;
    	}
    	int ty = -scrollController.getTargetPageY();
    	int dy = y - ty;
    	if (dy > 0) {
    		height+= dy;
    	} else if (dy < 0) {
    		y = ty;
    		height -= dy;
    	}
    	return new Rect.Int(-x, -y, width, height);
    }
    
    @Override
    protected void renderChildren(GL10 gl) {
        // Only direct children are tested. A child that overlaps the visible rect at all is
        // rendered in full, and the others are skipped.
        if (cullRenderingOfOffScreenViews) {
            Rect visibleRect = getVisibleRect();
            Vector nodes = getChildrenNodes();
            int numNodes = nodes.size();
            for (int i = 0; i < numNodes; i++) {
                View view = (View) nodes.elementAt(i);
                if (visibleRect.doesIntersect(view.getX(), view.getY(), view.getWidth(), view.getHeight())) {
                    view.render(gl);
                }
            }
        } else {
            super.renderChildren(gl);
        }
    }
    
    public boolean getCullsRenderingOfOffScreenViews() {
        return cullRenderingOfOffScreenViews;
    }
    
    public void setCullsRenderingOfOffScreenViews(boolean shouldCull) {
        cullRenderingOfOffScreenViews = shouldCull;
    }
    
    @Override
    protected void setFocusedNode(Node node, boolean fixAncestors) {
    	// Focus counts as a child's only when ancestors are being fixed and the node is not this
    	// view.
    	childHasFocus = fixAncestors && node != this;
        super.setFocusedNode(node, fixAncestors);
        if (childHasFocus && node instanceof View) {
        	View view = (View) node;
        	// The child's rect is moved to its origin in this view's coordinates, so nested
        	// descendants also scroll into view correctly.
        	Rect rect = Rect.clone(view.getRect());
        	Point newPosition = View.convertPoint(view, this, Point.POINT_ZERO);
        	rect.setPosition(newPosition.getX(), newPosition.getY());
        	scrollToRect(rect);
        }
    }
    
    /**
     * Bottom is checked before top and right before left, so a rect larger than the visible area
     * ends with its top and left edges shown. Targets are pixel offsets, matching the one-pixel
     * pages set by sizeToFit, and the visible rect is re-read after each change.
     */
    public void scrollToRect(Rect rect) {
    	Rect scrollRect = getVisibleRect();
		if (scrollRect.bottomEdge() < rect.bottomEdge()) {
			scrollController.setTargetPageY(rect.bottomEdge() - scrollRect.getHeight() + 1, true);
			scrollRect = getVisibleRect();
		}
		if (scrollRect.getY() > rect.getY()) {
			scrollController.setTargetPageY(rect.getY(), true);
			scrollRect = getVisibleRect();
		}
		if (scrollRect.rightEdge() < rect.rightEdge()) {
			scrollController.setTargetPageX(rect.rightEdge() - scrollRect.getWidth() + 1, true);
			scrollRect = getVisibleRect();
		}
		if (scrollRect.getX() > rect.getX()) {
			scrollController.setTargetPageX(rect.getX(), true);
		}
    }
    
    public void sizeToFit() {
        // Content bounds are this view's rect united with the rect of each visible child.
        Rect rect = getRect().clone();
        Vector nodes = getChildrenNodes();
        int numNodes = nodes.size();
        for (int i = 0; i < numNodes; i++) {
            View view = (View) nodes.elementAt(i);
            if (view.isVisible()) {
                rect.union(view.getRect());
            }
        }
        Rect myParentRect = getSuperView().getRect();
        int overage = rect.getWidth() - myParentRect.getWidth();
        int verticalOverage = rect.getHeight() - myParentRect.getHeight();
        setSize(rect.getSize());
        // Only one axis scrolls, and vertical takes priority. With one-pixel pages, content 500
        // high in a 300-high parent gives an overage of 200 and 201 pages, for offsets 0 through
        // 200.
        if (verticalOverage > 0) {
            scrollController.setPageCountY(verticalOverage+1);
            scrollController.setPageHeight(1);
            scrollController.setAllowsVerticalScrolling(true);
            scrollController.setAllowsHorizontalScrolling(false);
        } else if (overage > 0) {
            scrollController.setPageCountX(overage+1);
            scrollController.setPageWidth(1);
            scrollController.setAllowsVerticalScrolling(false);
            scrollController.setAllowsHorizontalScrolling(true);
        } else {
            scrollController.setAllowsVerticalScrolling(false);
            scrollController.setAllowsHorizontalScrolling(false);
        }
    }
    
    @Override
    public void setScrollLocation(float x, float y) {
    	// Position is the rounded, negated scroll offset; for example, scroll (0, 35.6) places the
    	// view at (0, -36). Listeners hear only of changes to that position, but they receive the
    	// unrounded values.
    	int ix = -MathUtilities.round(x);
    	int iy = -MathUtilities.round(y);
    	if (getX() != ix || getY() != iy) {
    		setPosition(ix, iy);
    		listeners.beginIteration();
    		int count = listeners.size();
    		for (int i = 0; i < count; i++) {
    			listeners.elementAt(i).setScrollLocation(scrollController, x, y);
    		}
    		listeners.finishIteration();
    	}
    }

	/**
	 * NodeIterator callback that focuses the first focusable view lying wholly in the visible
	 * rect. It skips the subtrees of non-View nodes and of views that do not intersect that rect,
	 * and ends the walk once focus is set.
	 */
	public int iterateNode(Node node) {
		if (node == this) {
			return CONTINUE;
		}
		if (!(node instanceof View)) {
			return SKIP_CHILDREN;
		}
		View view = (View)node;
		Point position = View.convertPoint(view, this, Point.POINT_ZERO);
		Rect rect = Rect.clone(view.getRect());
        rect.setPosition(position.getX(), position.getY());
		Rect scrollRect = getVisibleRect();
		if (!scrollRect.doesIntersect(rect)) {
			return SKIP_CHILDREN;
		}
		if (view.isFocusable() && scrollRect.contains(rect)) {
			getScene().setFocusedView(view);
			return STOP;
		}
		return CONTINUE;
	}

	/**
	 * A null view removes the mapping, since Hashtable cannot store null values.
	 */
	private void setViewForTouch(View view, Touch touch) {
        if (view == null) {
            touchToSubview.remove(touch);
        } else {
            touchToSubview.put(touch, view);
        }
    }

    private View viewForTouch(Touch touch) {
        return touchToSubview.get(touch);
    }
}
