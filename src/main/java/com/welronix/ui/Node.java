package com.welronix.ui;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Insets;
import com.welronix.util.IterableVector;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

public abstract class Node
{
    private boolean animating;
    private Vector<Action> addedAnimations, removedAnimations;
    private IterableVector<Node> updatableChildren = ZERO_VECTOR;
    private static IterableVector ZERO_VECTOR = new IterableVector()
    {
        private static final long	serialVersionUID	= 0;

        public void addElement(Object elem)
        {
            throw new UnsupportedOperationException("This vector must NOT be modified.");
        }

        public void insertElementAt(Object elem, int index)
        {
            throw new UnsupportedOperationException("This vector must NOT be modified.");
        }
    };
    private Vector<Action> animations = ZERO_VECTOR;
    private TouchEvent.Touch singleTouch;

    /**
     * Converts a point from one node's coordinate space to another's. The point
     * must be in the from view's coordinate space. Neither view has to be a
     * descendent of the other, or even part of the same view hierarchy. The
     * point is copied before conversion.
     * 
     * @param from The view for which this point is specified
     * @param to The view to which to convert the point
     * @param point The point to convert; it is not modified
     * @return A new point, relative to the to view, or null if the two views
     *         aren't in the same hierarchy
     */
    public static Point convertPoint(View from, View to, Point point)
    {
        return internalConvertPoint(from, to, point.clone());
    }

    /**
     * Converts a point from one node's coordinate space to another's. The point
     * must be in the from view's coordinate space. Neither view has to be a
     * descendent of the other, or even part of the same view hierarchy. The
     * result is placed in to.
     * 
     * @param from The view for which this point is specified
     * @param to The view to which to convert the point
     * @param point The point to convert
     * @param result Location where the result is placed
     * @return The point, relative to the to view, or null if the two views
     *         aren't in the same hierarchy; this will be one of the inputs
     */
    public static Point convertPoint(View from, View to, Point point, Point result)
    {
        result.set(point);
        return internalConvertPoint(from, to, result);
    }

    /**
     * Converts a rect from one node's coordinate space to another's. The rect
     * must be in the from view's coordinate space. Neither view has to be a
     * descendent of the other, or even part of the same view hierarchy. The
     * result is created. Note: If you are in a tight loop or you are
     * concerned about performance, use the convertRect(View from,
     * View to, Rect rect, Rect result) version instead.
     * 
     * @param from The View from which this rect is specified
     * @param to The View to which to convert the rect
     * @param rect The rect to convert
     * @return The rect, relative to the to rect, or null if the two views
     *         aren't in the same hierarchy
     */ 
    public static Rect convertRect(View from, View to, Rect rect)
    {
        return convertRect( from, to, rect, new Rect.Float() );
    }

    // scratch point reused by convertRect
    private static Point tempPoint = new Point.Float();
    
    /**
     * Converts a rect from one node's coordinate space to another's. The rect
     * must be in the from view's coordinate space. Neither view has to be a
     * descendent of the other, or even part of the same view hierarchy. The
     * result is placed in to.
     * 
     * @param from The View from which this rect is specified
     * @param to The View to which to convert the rect
     * @param rect The rect to convert
     * @param result A place to put the result
     * @return The rect, relative to the to rect, or null if the two views
     *         aren't in the same hierarchy
     */ 
    public static Rect convertRect( View from, View to, Rect rect, Rect result )
    {
        Rect converted = null;
        tempPoint.set(rect.getXf(), rect.getYf());
        Point newPoint = internalConvertPoint(from, to, tempPoint);
        if (newPoint != null)
        {
            result.setPosition(newPoint);
            result.setWidth(rect.getWidthf());
            result.setHeight(rect.getHeightf());
            converted = result;
        }
        return converted;
    }

    /**
     * Converts the point in place by walking up from either view until a
     * common ancestor is found. On failure the point is restored and null is
     * returned.
     */
    private static Point internalConvertPoint(View from, View to, Point point)
    {
        if (from == null || to == null) return null;
        if (from == to) return point;

        // try walking up from the source view
        point.offset(from.getX(), from.getY());
        if (internalConvertPoint(from.getSuperView(), to, point) != null) return point;
        point.offset(-from.getX(), -from.getY());

        // otherwise walk up from the destination view
        point.offset(-to.getX(), -to.getY());
        if (internalConvertPoint(from, to.getSuperView(), point) != null) return point;
        point.offset(to.getX(), to.getY());
        return null;
    }
    
    private IterableVector<Node> children;
    private boolean interactionEnabled = true;
    /** If true, the parent's interaction state is not taken into account */
    private boolean interactionLocal = false;

    private Node parent;
    
    private View [] overrideFocus = new View[4];

    /**
     * Sets the local interaction state. Disabling interaction on a focused
     * view clears the scene's focus.
     */
    public void setInteractionEnabled( boolean enable )
    {
        interactionEnabled = enable;
        if ( interactionEnabled == false && this instanceof View)
        {
            View view = (View)this;
            if (view.isFocused()) view.getScene().setFocusedView(null);
        }
    }
    
    /**
     * Returns true if interaction is enabled for this node. Unless interaction
     * is local, the parent must allow interaction as well.
     */
    public boolean isInteractionEnabled()
    {
        if ( !interactionLocal && parent != null )
        {
            return parent.isInteractionEnabled() && interactionEnabled;
        }
        return interactionEnabled;
    }
    
    /**
     * Sets the interaction local state of only this node and does not
     * recursively set on children.  See isInteractionLocal
     */
    public void setInteractionLocal( boolean local )
    {
        interactionLocal = local;
    }
    
    /**
     * Returns whether interaction is local to this node and does not consider
     * the parent.  The parent state will not be evaluated unless this value
     * is false.
     */
    public boolean isInteractionLocal()
    {
        return interactionLocal;
    }
    
    protected boolean needsUpdates()
    {
        return updatableChildren != ZERO_VECTOR || animations != ZERO_VECTOR;
    }

    public boolean enterPressed(KeyEvent event)
    {
        return false;
    }

    public boolean escapePressed(KeyEvent event)
    {
        return false;
    }

    public View findClosest(View relativeTo, int dx, int dy, boolean directionalClosestMode)
    {
    	View ret = null;
    	
    	if ( this instanceof View && ((View)this).isFocusable() && isInteractionEnabled() )
    	{
    		return (View)this;
    	}
    	Point.Float testPoint = new Point.Float( relativeTo.getWidth()/2.0f, relativeTo.getHeight()/2.0f );

    	int childCount = getChildrenNodes().size();
    	float minDistance = Float.MAX_VALUE;
    	for (int i = 0; i < childCount; i++)
        {
            Node child = children.elementAt(i);
            
            View closest = child.findClosest( relativeTo, dx, dy, directionalClosestMode );
            
            if ( closest == null ) continue;
            if ( (directionalClosestMode || isNodeInDirectionOfTestNode(closest, relativeTo, dx, dy)) )
            {
	            // only consider child nodes that lie in the requested direction
	            // this could possibly result in null being returned
	            Point p = new Point.Int( (int)closest.getWidth()/2, (int)closest.getHeight()/2 );
	            p = convertPoint( closest, relativeTo, p );
	        	float dist = p.distance( testPoint ); 
	        	if ( dist < minDistance )
	        	{
	        		minDistance = dist;
	        		ret = closest;
	        	}
            }
        }
    	
    	return ret;
    }

    /**
     * Note: this does not call the finish method on any action calls added or
     * removed while the actions are being finished.
     */ 
    public void finishAllActions()
    {
        for (int i = 0; i < animations.size(); i++)
        {
            Action action = animations.elementAt(i);
            action.finish();
        }
        animations.removeAllElements();
        int childCount = getChildrenNodes().size();
        for (int i = 0; i < childCount; i++)
        {
            Node child = children.elementAt(i);
            child.finishAllActions();
        }
        
        if (needsUpdates() == false) setNeedsUpdates(false);
    }

    protected IterableVector<Node> getChildrenNodes()
    {
        if (children == null) return ZERO_VECTOR;
        return children;
    }

    public View getNextFocusOverride( int dx, int dy )
    {
    	if ( dy > 0 ) return overrideFocus[0];
    	else if ( dy < 0 )	return overrideFocus[1];
    	else if ( dx < 0 )	return overrideFocus[2];
    	else if ( dx > 0 )	return overrideFocus[3];
    	else return null;
    }
    
    protected Node getNodeAt(int index)
    {
        if (index < 0 || children == null || children.size() <= index) return null;
        return children.elementAt(index);
    }

    public Node getParentNode()
    {
        return parent;
    }

    public View hitTest(float x, float y)
    {
    	if (!(this instanceof View))
        	return null;
    	
        View hitView = (View)this;
        
        // the clickable area is the view's rect grown by its click area padding
        Rect.Int bounds = new Rect.Int(hitView.getRect());
        Insets.Int padding = hitView.getClickAreaPadding();

        if ( padding != null )
        {
        	bounds.y -= padding.top;
        	bounds.h += padding.top + padding.bottom;
        	
        	bounds.x -= padding.left;
        	bounds.w = padding.right + padding.left + bounds.w;
        }
        
        if (isInteractionEnabled() && bounds.contains(x, y))
        {
        	float childX = x - hitView.getRect().getX();
        	float childY = y - hitView.getRect().getY();
            
            // Later children lie on top of earlier ones, so test them first.
            for (int i = getChildrenNodes().size() - 1; i >= 0; --i)
            {
            	Node child = children.elementAt(i);
            	View hit = child.hitTest(childX, childY);
            	if(hit != null)
            	{
            		return hit;
            	}
            }
            
            return (View)this;
        }

        return null;
    }

    protected void insertChildNode(Node child, int index)
    {
    	setupChild(child);
        children.insertElementAt(child, index);
        if ( child.needsUpdates() ) setChildNeedsUpdates( child, true );
    }

    /**
     * Returns true if this view's rect lies at least partly inside its
     * superview's bounds.
     * @return True if the view is inside its parent.
     */
    public boolean insideParent()
    {
    	Rect rect;
    	if (!(this instanceof View))
            return false;
    	rect = ((View)this).getRect();
    	if (rect.bottomEdge() <= 0 || rect.rightEdge() <= 0)
    	{
            return false;
    	}
    	View superView = ((View)this).getSuperView();
    	if (superView == null)
    	{
            return false;
    	}
        Size size = superView.getSize();
        return ( rect.getX() < size.getWidth()  &&
                 rect.getY() < size.getHeight() );
    }
    
    /**
     * Returns the progeny status of another node.
     */
    public boolean isDescendentOf(Node node)
    {
        if (parent == node) return true;
        else if (parent != null) return parent.isDescendentOf(node);
        else return false;
    }

    protected void layout() {
    }

    /**
     * Called when the menu key is pressed.
     */ 
    public boolean menuPressed(KeyEvent event)
    {
        return false;
    }
    
    public View nextFocus(TrackballEvent event)
    {
        if (parent == null) return null;

        int relativeX = event.getDX(), relativeY = event.getDY();
        
        // translate an x, y event into a forward, back, up, or down event
    	View next = getNextFocusOverride( relativeX, relativeY );
    	if ( next != null )
    	{
    		View f = next.findClosest( (View)this, relativeX, relativeY, false );
    		if (f != null)
    			return f;
    	}
    	
        return parent.nextFocus(event, (View)this, this);
    }

    /**
     * 
     * @param event
     * @param originChild The child from which the event originated
     * @param originParent The parent which passed the event to this node
     * @return The view to focus next, or null if none was found
     */
    protected View nextFocus(TrackballEvent event, View originChild, Node originParent)
    {
        View newFocus = null;
        
        // if the previously focused view is a descendent of this ancestor, 
        // then this ancestor can't steal the next focus from it
        if ( !originChild.isDescendentOf(this) )
        {
            newFocus = getNextFocusOverrideInternal( event, originChild );
            if ( newFocus != null )
            {
                return newFocus;
            }
        }
        
        int relativeX = event.getDX(), relativeY = event.getDY();
        float minDistance = Float.MAX_VALUE;
        
        //Find the closest child in the direction set by the trackball by getting the center of the prior clicked 
        //	view, and then comparing everything to the list of children, finding the minimum distance in the 
        //	direction interpreted originally by the trackball.
        
        //Get the children of this node.
        Vector list = getChildrenNodes();

        //Number of children in the list.
        int count = list.size();

        //Setup some points and scalars.
        Point relativePoint = new Point.Float(originChild.getWidth()/2.0f, originChild.getHeight()/2.0f);
        Point convertedPoint = convertPoint( originChild, (View)this, relativePoint );
        
        //Loop through the children to find the distance to the each child.
        for ( int i = 0; i < count; ++i )
        {
            View testNode = (View)list.elementAt(i);
            if ( testNode.isInteractionEnabled() && testNode != originParent && isNodeInDirectionOfTestNode(testNode, originChild, relativeX, relativeY))
            {
                //Now that we found a child in the direction, search inside it for an interactive view which we can 
                //	focus on.
                View f = testNode.findClosest( originChild, relativeX, relativeY, false );
                if (f != null) {
                    //Get the location of the center of the found view, and compare it from that.
                    Point convPoint = convertPoint( f, (View)this, new Point.Int( (int)f.getWidth()/2, (int)f.getHeight()/2 ) );
                    float newDistance = convPoint.distance( convertedPoint );
                    if ( newDistance < minDistance) {
                        // update the new node
                        newFocus = f;
                        minDistance = newDistance;
                    } 
                }
            }
        }

        // otherwise try the focus override, then ask the parent
        if ( newFocus == null )
        {
            if (originChild.isDescendentOf(this))
            {
                newFocus = getNextFocusOverrideInternal( event, originChild );
            }
            if ( newFocus == null )
            {
                Node parent = getParentNode();
                if (parent != null)
                {
                    newFocus = parent.nextFocus( event, originChild, this);
                }
            }
        }

        return newFocus;
    }
    
    /**
     * @return If the node is up, down, left, or right (exclusively) of the test node,
     *         in the direction given by relativeX and relativeY
     */
    protected static boolean isNodeInDirectionOfTestNode(View node, View testNode, int relativeX, int relativeY)
    {
    	Rect rect = convertRect(node.getSuperView(), testNode.getSuperView(), node.getRect());
    	Rect testRect = testNode.getRect();
    	
        int dx = rect.getX() + rect.getWidth()/2 - (testRect.getX() + testRect.getWidth()/2);
        int dy = rect.getY() + rect.getHeight()/2 - (testRect.getY() + testRect.getHeight()/2);
        boolean overlapX = Math.min( testRect.rightEdge(), rect.rightEdge() ) - Math.max( testRect.getX(), rect.getX() ) > 0;
        boolean overlapY = Math.min( testRect.bottomEdge(), rect.bottomEdge() ) - Math.max( testRect.getY(), rect.getY() ) > 0;

    	if ( Math.abs(relativeX) > Math.abs(relativeY) )
	    {
	    	// look for left/right
	    	return (dx != 0) && (dx > 0) == (relativeX > 0) && (overlapY || ( !overlapX && Math.abs(dx) > Math.abs(dy) ) );
	    }
	    else
	    {
	    	// look for up/down
	    	return (dy != 0) && (dy > 0) == (relativeY > 0) && (overlapX || ( !overlapY && Math.abs(dx) < Math.abs(dy) ) );
	    }
    }
    
    public void relayout()
    {
        layout();
        relayoutChildren();
    }

    protected void relayoutChildren()
    {
        if (children != null)
        {
            for (int i = 0, size = children.size(); i < size; i++) {
                Node node = children.elementAt(i);
                node.relayout();
            }
        }
    }

    public void removeAllActions()
    {
        if (!animating) {
            animations = ZERO_VECTOR;
            if (needsUpdates() == false) setNeedsUpdates(false);
        } else {
            int count = animations.size();
            if (removedAnimations == null && count > 0) removedAnimations = new Vector<Action>(count);
            for (int i = 0; i < count; i++) {
                removedAnimations.addElement(animations.elementAt(i));
            }
        }
    }

    public void removeAllChildNodes()
    {
        if (children == null) return;
        
        for (int i = 0, size = children.size(); i < size; i++) {
        	children.elementAt(i).parent = null;
        }
        children.removeAllElements();
        
        if ( updatableChildren == null || updatableChildren.size() == 0) return;
        
        updatableChildren.removeAllElements();
        
        if ( needsUpdates() == false) setNeedsUpdates(false);
        
    }
    
    private void setupChild(Node child)
    {
    	if (child == null) throw new IllegalArgumentException("Child must NOT be null.");
    	
    	if ( child.parent != null ) child.removeFromParent();
    	
        if (children == null) children = new IterableVector<Node>();
        child.parent = this;
    }

    protected void addChildNode( Node child )
    {
        setupChild(child);
        children.addElement(child);
        if ( child.needsUpdates() ) setChildNeedsUpdates( child, true );
    }

    protected boolean bringChildNodeToFront(Node child)
    {
        if ( children == null ) return false;
        
    	int index = children.indexOf( child );
    	
    	if ( index < 0 || index == children.size() - 1 )
        {
            return false;
        }
        
        children.removeElementAt( index );
        children.addElement( child );
        return true;
    }

    protected boolean removeChildNode(Node child)
    {
        if (children != null && children.removeElement(child)){
        	child.parent = null;
        	setChildNeedsUpdates( child, false );
            return true;
        }
        
        return false;
    }
    
    protected void removeChildNodeAt(int index)
    {
        if ( children == null )
        {
            throw new IndexOutOfBoundsException("Index (" + index + ") exceeds bounds (0)");
        }
        
        Node child = children.elementAt(index);
        children.removeElementAt(index);
        child.parent = null;
        setChildNeedsUpdates( child, false );
    }
    
    public void removeFromParent()
    {
    	if ( parent != null ) parent.removeChildNode( this );
    }

    /**
     * Removes an action from this node. While the actions are being updated
     * the removal is deferred until the update has finished.
     * @param action  - the action to remove.
     */
    public void removeAction(Action action)
    {
    	
        if (!animating) { 
            if ( !animations.removeElement(action) || animations.size() != 0 ) return;

            animations = ZERO_VECTOR;
            if ( needsUpdates() == false ) setNeedsUpdates(false);
        } else {
            if (removedAnimations == null) removedAnimations = new Vector<Action>();
            removedAnimations.addElement(action);
        }
    }
    
    /**
     * Note: this does not call the cancel method on any action calls added or
     * removed while the actions are being cancelled.
     */ 
    public void cancelAllActions()
    {
        for (int i = 0; i < animations.size(); i++)
        {
        	Action action = animations.elementAt(i);
            action.cancel();
        }
        animations.removeAllElements();
        
        int childCount = getChildrenNodes().size();
        for (int i = 0; i < childCount; i++)
        {
            Node child = children.elementAt(i);
            child.cancelAllActions();
        }
        
        if (needsUpdates() == false) setNeedsUpdates(false);
    }

    /**
     * <p>Reorders a previously added child node by moving the child to the start of the list. This puts the node at
     * the bottom of the z-ordering, and it is tested last when looking for the node hit by a touch.</p>
     * 
     * @param child - the child node to move to the start of the list.
     * @return true if the node was moved
     */
    protected boolean sendChildNodeToBack(Node child)
    {
        if ( children == null ) return false;
        
    	int index = children.indexOf( child );
    	
        if ( index <= 0 )
        {
            return false;
        }
        
        children.removeElementAt( index );
        children.insertElementAt( child, 0 );
        
        return true;
    }

    public void setChildNeedsUpdates(Node child, boolean updates)
    {
        if ( updatableChildren.isIterating() == true ) {
            if ( updates == false ) updatableChildren.removeElement( child );
            else updatableChildren.addElement( child );
            return;
        }
        
        if (updates)
        {
            if (updatableChildren.contains(child)) return;

            if (updatableChildren == ZERO_VECTOR) {
                boolean updatingParent = needsUpdates();
                updatableChildren = new IterableVector<Node>();
                if (updatingParent == false) setNeedsUpdates(true);
            }
            updatableChildren.addElement(child);
        }
        else
        {
            updatableChildren.removeElement(child);
            if (updatableChildren.size() != 0) return;

            updatableChildren = ZERO_VECTOR;
            if (needsUpdates() == false) setNeedsUpdates(false);
        }
    }

    protected void setFocusedNode( Node node, boolean grab )
    {
    	if ( parent != null ) parent.setFocusedNode(node, grab);
    }

    public void setNeedsUpdates(boolean updates)
    {
        Node parent = getParentNode();
        if (parent != null) parent.setChildNeedsUpdates(this, updates);
    }

    public void addAction(Action action)
    {
        if (animating == false) {
            if (animations == ZERO_VECTOR) {
               boolean updatingParent = needsUpdates();
               animations = new Vector<Action>();
               if (updatingParent == false) setNeedsUpdates(true);
            }
            animations.addElement(action);
            return;
        }
        
        if (addedAnimations == null) addedAnimations = new Vector<Action>();
        addedAnimations.addElement(action);
    }

    public void setNextFocusOverride(int dx, int dy, View directionView )
    {
    	if ( ( dx == 0 && dy == 0 )	|| ( dx != 0 && dy != 0 ) )
    	{
    		throw new IllegalArgumentException("Exactly one of dx and dy must be non-zero");
    	}

    	if ( dy > 0) overrideFocus[0] = directionView;
    	else if ( dy < 0) overrideFocus[1] = directionView;
    	else if ( dx < 0) overrideFocus[2] = directionView;
    	else if ( dx > 0) overrideFocus[3] = directionView;
    }
    
    public interface NodeIterator
    {
        public static final int CONTINUE = 0, SKIP_CHILDREN = 1, STOP = -1;

        public int iterateNode(Node node);
    }

    /**
     * Call this on the root node to iterate through the entire tree.
     * 
     * @param iterator The NodeIterator that will be used to iterate the tree.
     * @return STOP if the iteration was stopped
     */
    public int iterateNodes(NodeIterator iterator)
    {
        int result = iterator.iterateNode(this);
        if (result != NodeIterator.CONTINUE) {
            // positive results are consumed by one level on the way up
            if (result >= NodeIterator.SKIP_CHILDREN) result--;
            return result;
        }

        int childCount = getChildrenNodes().size();
        if (childCount > 0) {
        	children.beginIteration();
            for (int i = 0; i < childCount; i++) {
                Node child = children.elementAt(i);
                int childResult = child.iterateNodes(iterator);
                if (childResult != NodeIterator.CONTINUE) {
                	children.finishIteration();
                	if (childResult >= NodeIterator.SKIP_CHILDREN) childResult--;
                    return childResult;
                }
            }
            children.finishIteration();
        }

        return NodeIterator.CONTINUE;
    }

    public boolean keyEvent(KeyEvent event)
    {
        // character codes of the enter, escape and menu keys
        switch (event.getCharacter()) {
        case '\n':
            return enterPressed(event);
        case '\u0004':
            return escapePressed(event);
        case '\u0095':
            return menuPressed(event);
        }
        return false;
    }
    
    private View getNextFocusOverrideInternal( TrackballEvent event, View origin )
    {
    	int dx = event.getDX(), dy = event.getDY();
    	View override = getNextFocusOverride( dx, dy );
    	if ( override != null )
    	{
    		View f = override.findClosest( origin, dx, dy, false );
    		if ( f == null ) f = override.findClosest( origin, dx, dy, true );
    		if ( f == null ) f = override.nextFocus( event, origin, this );
    		return f;
    	}
    	return null;
    }
    
    public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event)
    {
        // the single-touch handlers only run if no multi-touch handler took the event
        if (tryMultiTouchEvent(touches, event)) return true;
        
        touches = event.getTouchesForNode(this);
        if ((touches.length > 0 && touches[0] == singleTouch) ||
        		touches.length == 1 && event.getType() == TouchEvent.DOWN)
        {
	        switch (event.getType()) {
	        case TouchEvent.DOWN:
	        	singleTouch = touches[0];
	            return touchDown(singleTouch, event);
	        case TouchEvent.MOVE:
	            return touchMove(singleTouch, event);
	        case TouchEvent.UP:
	        	boolean result = touchUp(singleTouch, event);
	        	singleTouch = null;
	            return result;
	        case TouchEvent.CANCEL:
	        	result = touchCancel(singleTouch, event);
	        	singleTouch = null;
	            return result;
	        default:
	            return false;
	        }
        }
        
        return false;
    }
    
    private boolean tryMultiTouchEvent(TouchEvent.Touch[] touches, TouchEvent event)
    {
        switch (event.getType()) {
        case TouchEvent.DOWN:
            return touchDown(touches, event);
        case TouchEvent.MOVE:
            return touchMove(touches, event);
        case TouchEvent.UP:
            return touchUp(touches, event);
        case TouchEvent.CANCEL:
            return touchCancel(touches, event);
        }
        return false;
    }

    /**
     * Called when a finger touches the screen. To catch events for multiple
     * fingers, you must override this method in addition to
     * touchDown(Touch, TouchEvent). All subsequent move, up, and cancel
     * events for the down starting point will be passed to either of these two
     * methods (depending on which one you've overridden), regardless of whether
     * those events actually occur inside the node's bounds.
     * 
     * @param touches The touches which are updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a finger touches the screen. All subsequent move, up, and
     * cancel events for down starting point will be passed to this method,
     * regardless of whether those events actually occur inside the node's
     * bounds.
     * 
     * @param touch The touch which is updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a finger is lifted from the screen. To catch events for
     * multiple fingers, you must override this method in addition to
     * touchUp(Touch, TouchEvent). All subsequent move, up, and cancel events
     * for the down starting point will be passed to this method, regardless of
     * whether those events actually occur inside the node's bounds.
     * 
     * @param touches The touches which are updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a finger is lifted from the screen. All subsequent move, up,
     * and cancel events for down starting point will be passed to this method,
     * regardless of whether those events actually occur inside the node's
     * bounds.
     * 
     * @param touch The touch which is updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a finger is moved on the screen. To catch events for multiple
     * fingers, you must override this method in addition to
     * touchMove(Touch, TouchEvent). All subsequent move, up, and cancel 
     * events for the down starting point will be passed to this method, 
     * regardless of whether those events actually occur inside the node's 
     * bounds.
     * 
     * @param touches The touches which are updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchMove(TouchEvent.Touch[] touches, TouchEvent event)
    {
        return false;
    }

    /**
     * <p>Called when a finger is moved on the screen. All subsequent move, up, and cancel events for down starting point 
     * will be passed to this method, regardless of whether those events actually occur inside the node's bounds.</p>
     * 
     * @param touch The touch which is updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be passed to other nodes
     */
    public boolean touchMove(TouchEvent.Touch touch, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a touch is cancelled. To catch events for multiple fingers,
     * you must override this method in addition to
     * touchCancel(Touch, TouchEvent). All subsequent move, up, and cancel 
     * events for the down starting point will be passed to this method, 
     * regardless of whether those events actually occur inside the node's 
     * bounds.
     * 
     * @param touches The touches which are updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event)
    {
        return false;
    }

    /**
     * Called when a touch is cancelled. All subsequent move, up, and cancel 
     * events for down starting point will be passed to this method, regardless 
     * of whether those events actually occur inside the node's bounds.
     * 
     * @param touch The touch which is updated by this event
     * @param event The complete event data
     * @return true if this event has been handled, or false if it should be
     *         passed to other nodes
     */
    public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event)
    {
        return false;
    }

    public boolean trackballClick(TrackballEvent event)
    {
    	return false;
    }

    public boolean trackballMove(TrackballEvent event)
    {
    	return false;
    }

    public boolean trackballUnclick(TrackballEvent event)
    {
    	return false;
    }

    public boolean trackballEvent(TrackballEvent event)
    {
    	switch (event.getType())
    	{
    		case TrackballEvent.CLICK:
    			return trackballClick(event);
    		case TrackballEvent.MOVE:
    			return trackballMove(event);
    		case TrackballEvent.UNCLICK:
    			return trackballUnclick(event);
    		default:
    			return false;
    	}
    }

    /**
     * Updates this node's actions and then its children that need updates.
     * 
     * @param elapsedSeconds The number of seconds since the previous frame was
     *        rendered.
     */
    protected void update(float elapsedSeconds) {
        updateActions(elapsedSeconds);
        updateChildren(elapsedSeconds);
    }
    
    protected void updateActions(float elapsedSeconds) 
    {
        if (animations == ZERO_VECTOR) return;
        
        int count = animations.size();
        animating = true;
        int limit = 0;
        for (int i = 0; i < count; i++) {
            Action action = animations.elementAt(i);
            action.update(elapsedSeconds);
            if (action.isDone() == false) {
                animations.setElementAt(action, limit);
                limit++;
            }
        }
        animations.setSize(limit);
        
        if (removedAnimations != null) { // actions removed during the update
            for (int i = 0, removedActions = removedAnimations.size(); i < removedActions; i++) {
                animations.removeElement(removedAnimations.elementAt(i));
            }
            removedAnimations = null;
        }
        
        if (addedAnimations != null) {
            for (int i = 0, addedActions = addedAnimations.size(); i < addedActions; i++) {
                animations.addElement(addedAnimations.elementAt(i));
            }
            addedAnimations = null;
        }
        animating = false;
        
        if (animations.size() == 0) {
            animations = ZERO_VECTOR;
            if (needsUpdates() == false) setNeedsUpdates(false);
        }
    }

    protected void updateChildren(float elapsedSeconds)
    {
        updatableChildren.beginIteration();
        for (int i = 0, count = updatableChildren.size(); i < count; i++)
        {
            Node child = updatableChildren.elementAt(i);
            child.update(elapsedSeconds);
        }
        updatableChildren.finishIteration();

        if (updatableChildren.size() != 0) return;

        updatableChildren = ZERO_VECTOR;
        if (needsUpdates() == false) setNeedsUpdates(false);
    }
}
