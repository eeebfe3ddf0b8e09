/*
 * Builds touch events that share the static activeTouches slot, so one Touch object lives on
 * across the events that follow it. Each constructor queues one state (and, for MOVE, one
 * location) on the touch, and each dispatch dequeues one, makes the touch's current state and
 * location match it, and then hands the touches that are still live to View.touchEvent. Because
 * queuing and dequeuing are paired, events have to be dispatched in the order they were built,
 * once each. cancelAllTouches builds a CANCEL event for any unfinished touch. createFakeEvent
 * wraps touches the caller supplies and queues nothing.
 */
package com.welronix.ui.event;

import android.view.MotionEvent;

import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.util.Point;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A touch event. Only a single touch is tracked at a time (activeTouches has one slot). State and location changes
 * are queued on each Touch and applied when the event is dispatched.
 */

public class TouchEvent extends Event {

    public static final int DOWN = 0;

    public static final int UP = 1;

    public static final int MOVE = 2;
    
    public static final int CANCEL = 3;
    
    /**
     * Static, so a DOWN MotionEvent fills this slot and every later event, including
     * cancelAllTouches, reads the same Touch.
     */
    private static final Touch[] activeTouches = new Touch[1];
    
    /**
     * For MotionEvent-built events this is the raw getAction() value. Values other than DOWN and
     * MOVE go to the default branch and are queued as a state.
     */
    int type;
    
	public static class Touch {

        private Point.Int location;

        private Point.Int previousLocation;
		/**
		 * Holds one entry per queued MOVE, and dequeue takes them in order.
		 */
		private Vector<Point> queuedLocations;
		/**
		 * Each constructed event appends one entry and each dispatch removes one.
		 */
		private Vector<Integer> queuedStates;
		private int state = 0;
		private Node touchedNode = null;
		/**
		 * Set by dequeuing UP or CANCEL. After that, cancelAllTouches and the CANCEL constructor
		 * ignore the touch, and dispatch drops it from later events.
		 */
		private boolean finalized = false;


		public Touch(int x, int y) {
            location = new Point.Int(x, y);
            previousLocation = new Point.Int(0, 0);
			queuedLocations = new Vector<Point>();
			queuedStates = new Vector<Integer>();
			// A new touch starts with DOWN queued, so its first dispatch reports DOWN at the
			// starting location.
			queueState( DOWN );
        }
		
		/**
		 * Needs at least one queued state, because Vector.firstElement throws
		 * NoSuchElementException on an empty vector.
		 */
		private void dequeue( ) {
			state = queuedStates.firstElement();
			queuedStates.removeElementAt( 0 );
			if ( state == MOVE ) {
				// The previous location moves only on MOVE, so after DOWN it stays (0, 0).
				previousLocation = location;
				location = (Point.Int) queuedLocations.firstElement();
				queuedLocations.removeElementAt( 0 );
			} else if ( state == CANCEL || state == UP ){
				finalized = true;
			}
		}
		
		private void queueLocation( int x, int y ) {
			// The MOVE state and its location are queued together, so the MOVE dequeued later
			// finds its location at the head of queuedLocations.
			queueState( MOVE );
			queuedLocations.addElement( new Point.Int( x, y ) );
		}
		
		private void queueState( int s ) {
			queuedStates.addElement( s );
		}

        public Point getLocation() {
            return location;
        }

        public Point getLocationInView(View view) {
            return Node.convertPoint(view.getScene(), view, location);
        }

        public Point getPreviousLocation() {
            return previousLocation;
        }

        public Point getPreviousLocationInView(View view) {
            return Node.convertPoint(view.getScene(), view, previousLocation);
        }

        public int getState() {
            return state;
        }

        public Node getTouchedNode() {
            return touchedNode;
        }

        /**
         * Sets the state directly without touching the queues, so the next dequeue replaces it.
         */
        public void setStateForScrolling(int state) {
            this.state = state;
        }

        public void setTouchedNode(Node touchedNode) {
            this.touchedNode = touchedNode;
        }

    }
    
    Touch[] touches;
    Touch[] changedTouches;
    
	private TouchEvent( int type ){
		// The time in milliseconds is truncated to int here.
		super( (int)System.currentTimeMillis() );
		this.type = type;
		Vector<Touch> all = new Vector<Touch>();
		for ( int i = 0; i < activeTouches.length; i++ ) {
			// Touches that are null or finalized get no state and are left out, so both arrays can
			// be empty.
			if ( activeTouches[i] != null && !activeTouches[i].finalized ) {
				activeTouches[i].queueState(type);
				all.addElement( activeTouches[i] );
			}
		}
		this.touches = new Touch[all.size()];
		changedTouches = new Touch[all.size()];
		all.copyInto(touches);
		all.copyInto(changedTouches);
	}

	/**
	 * Uses only getX/getY, the first pointer. DOWN replaces the slot with a new Touch, while every
	 * other action needs a Touch already in the slot, or it throws NullPointerException.
	 */
	public TouchEvent(MotionEvent motionEvent) {
		super(motionEvent.getEventTime());
		type = motionEvent.getAction();

        int length = activeTouches.length;
        Vector<Touch> all = new Vector<Touch>();
        Vector<Touch> changed = new Vector<Touch>();
        for(int i = 0; i < length; i++) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
			switch ( type ){
				case DOWN:
					activeTouches[i] = new Touch( x, y );
					break;
				case MOVE:
					activeTouches[i].queueLocation( x, y );
					break;
				default:
					activeTouches[i].queueState( type );
					break;
			}
			all.addElement(activeTouches[i]);
			changed.addElement(activeTouches[i]);
        }
        
        touches = new Touch[all.size()];
        all.copyInto(touches);
        
        changedTouches = new Touch[changed.size()];
        changed.copyInto(changedTouches);
    }

	
	/**
	 * Leaves type and both arrays unset, and createFakeEvent fills them in.
	 */
	private TouchEvent( boolean isFakeEvent, int timestamp ){
		super( timestamp );
	}
	
	public static TouchEvent cancelAllTouches(){
		boolean hasTouches = false;
		for ( int i = 0; i < activeTouches.length; i++ ) {
			if ( activeTouches[i] != null && !activeTouches[i].finalized ){
				hasTouches = true;
			} 
		}
		// Returns null when there is nothing to cancel, so callers must check.
		return hasTouches ? new TouchEvent( CANCEL ) : null;
	}
	
	@Override
	public boolean dispatch(View view) {
		// Touches that were already finalized before this event are not dispatched again
		Hashtable<Touch, Touch> done = null;
		for (int i = 0; i < changedTouches.length; i++) {
			// Finalization is tested before dequeue. A touch whose UP or CANCEL was dequeued by an
			// earlier dispatch is dropped, but one finalized by this dispatch is still delivered.
			if ( changedTouches[i].finalized ) {
				if ( done == null ) done = new Hashtable<Touch, Touch>();
				done.put( changedTouches[i], changedTouches[i] );
			}
			changedTouches[i].dequeue();
		}
		Touch[] dispatches = changedTouches;
		if ( done != null ){
			int count = changedTouches.length - done.size();
			// If every touch was already finished, the view is not called and false is returned.
			if ( count == 0 ) return false;
			dispatches = new Touch[count];
			count = 0;
			for (int i = 0; i < changedTouches.length; i++) {
				// Hashtable.contains searches values, and each value is its own key here, so this
				// matches a key lookup.
				if ( !done.contains( changedTouches[i] ) ){
					dispatches[count] = changedTouches[i];
					count++;
				}
			}
		}
		return view.touchEvent( dispatches, this );
	}
	
	/**
	 * Copies the given touches into both arrays and queues nothing, so dispatch uses states
	 * already queued on those touches.
	 */
	public static TouchEvent createFakeEvent( int timestamp, Touch[] touches, int changedType ) {
		TouchEvent event = new TouchEvent( true, timestamp );
		event.type = changedType;
		Vector<Touch> vector = new Vector<Touch>();
		for (int i = 0; i < touches.length; i++) {
			vector.addElement( touches[ i ] );
		}
		event.touches = new Touch[vector.size()];
		event.changedTouches = new Touch[vector.size()];
		vector.copyInto(event.touches);
		vector.copyInto(event.changedTouches);
		return event;
	}
	
	public Touch[] getTouches() {
		return touches;
	}
	
	/**
	 * Counts first to size the array, then fills it, matching nodes by identity.
	 */
	public Touch[] getTouchesForNode( Node node ){
		int length = 0;
		for ( int i = 0; i < touches.length; i++ ){
			if ( touches[ i ].getTouchedNode() == node ) length++;
		}
		Touch[] nodeTouches = new Touch[ length ];
		int idx = 0;
		for ( int i = 0; i < touches.length; i++ ){
			if ( touches[ i ].getTouchedNode() == node ) 
				nodeTouches[ idx++ ] = touches[ i ];
		}
		return nodeTouches;
	}

	public int getType() {
		return type;
	}
}
