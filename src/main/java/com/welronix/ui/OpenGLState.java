/*
 * OpenGLState groups an ordered list of Changer objects, each of which sets one piece of GL state
 * and reports a name that indexes the per-name stacks held in OpenGLStateStack. When the stack
 * pushes a state, apply runs each changer and then pushes it on the stack for its name. When the
 * stack pops the state, unapply pops those entries and re-runs the changer now on top, which
 * restores the earlier setting. The nested classes are the concrete changers for viewport,
 * projection, scissor, blending, culling, lighting and depth, and ScissorChanger reads the stack
 * so that a nested scissor clips to the one beneath it.
 */
package com.welronix.ui;

import com.welronix.util.Rect;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLState {
    /**
     * getStateChangeName must return one of the constants below, less than
     * NUMBER_OF_STATE_CHANGE_TYPES, because apply and unapply use it directly as an index into
     * stack.changers; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static interface Changer {
        
        /**
         * Apply to the graphics context
         *
         */
        public void apply(GL10 gl, OpenGLStateStack stack);
        
        public int getStateChangeName();
    };
    
    /**
     * Kept in insertion order, which is the order in which apply and unapply run the changers.
     */
    private Vector<Changer> stateChanges;
    
    public static final int VIEWPORT_CHANGER_NAME = 0;
    public static final int PROJECTION_CHANGER_NAME = 1;
    public static final int SCISSOR_CHANGER_NAME = 2;
    public static final int BLENDING_CHANGER_NAME = 3;
    public static final int BLENDING_MODE_CHANGER_NAME = 4;
    public static final int CULL_FACES_CHANGER_NAME = 5;
    public static final int CULL_FACES_MODE_CHANGER_NAME = 6;
    public static final int LIGHTING_CHANGER_NAME = 7;
    public static final int LIGHT_POSITION_CHANGER_NAME = 8;
    public static final int DEPTH_TEST_CHANGER_NAME = 9;
    public static final int DEPTH_MASK_CHANGER_NAME = 10;
    public static final int DEPTH_FUNC_CHANGER_NAME = 11;

    // Increase this by one every time you add a name to the list above.
    static final int NUMBER_OF_STATE_CHANGE_TYPES = 12;
    
    public OpenGLState() {
        stateChanges = new Vector<Changer>();
    }
    
    /**
     * Creates an OpenGLState with the changers provided. This is copied and NOT
     * retained by the OpenGLState.
     * 
     * @param changers
     */
    public OpenGLState(Changer[] changers) {
        // A null array throws NullPointerException here; null elements are stored and fail only
        // when the state is applied.
        stateChanges = new Vector<Changer>(changers.length);
        for (int i = 0; i < changers.length; i++) {
            stateChanges.addElement(changers[i]);
        }
    }
    
    /**
     * Adds the changer provided to the list of changers associated with this state
     * @param changer
     */
    public void addStateChange(Changer changer) {
        stateChanges.addElement(changer);
    }
    
    /**
     * Applies the OpenGL state to the graphics context.
     * @param gl
     * @param stack
     */
    void apply(GL10 gl, OpenGLStateStack stack) {
        // Each changer is applied before it is pushed, so during this call ScissorChanger.apply
        // sees only the changers of enclosing states. If two changers here share a name, both are
        // pushed, and the later one's setting is the one left in GL.
        Stack<Changer> []changers = stack.changers;
        
        int length = stateChanges.size();
        for(int i = 0; i < length; i++) {
            Changer cur = stateChanges.elementAt(i);
            cur.apply(gl, stack);
            changers[cur.getStateChangeName()].push(cur);
        }
    }
    
    public Changer getStateChangeForName(int name) {
        int length = stateChanges.size();
        for(int i = 0; i < length; i++) {
            // Returns the first match only, or null when no changer has that name.
            if(stateChanges.elementAt(i).getStateChangeName() == name) {
                return stateChanges.elementAt(i);
            }
        }
        return null;
    }
    
    /**
     * Removes the changer provided from the list of changers associated with this state
     * @param changer
     */
    public void removeStateChange(Changer changer) {
        stateChanges.removeElement(changer);
    }
    
    public void removeStateChangeNamed(int cName) {
        int length = stateChanges.size();
        for(int i = 0; i < length; i++) {
            if(stateChanges.elementAt(i).getStateChangeName() == cName) {
                // Stops after the first match, so only one changer is removed; going on would use
                // a stale length and skip the element that shifted into this index.
                stateChanges.removeElementAt(i);
                break;
            }
        }
    }
    
    
    public int size() {
        return stateChanges.size();
    }
    
    /**
     * This is called when a state has been pushed on the stack of state and now
     * is being popped off.
     * @param gl
     * @param stack
     */
    void unapply(GL10 gl, OpenGLStateStack stack) {
        // Relies on states being popped in the reverse of push order, as OpenGLStateStack.popState
        // does, so the top of each name's stack is this state's entry. After that pop, lastElement
        // throws NoSuchElementException unless an earlier state still has a changer of that name
        // on the stack.
        Stack<Changer>[] changers = stack.changers;
        int length = stateChanges.size();
        
        for(int i = 0; i < length; i++) {
            Changer cur = stateChanges.elementAt(i);
            changers[cur.getStateChangeName()].pop();
            // Re-running the changer below restores the setting that was in force before this
            // state was pushed; a ScissorChanger run here also recomputes its intersection.
            changers[cur.getStateChangeName()].lastElement().apply(gl, stack);
        }
    }
    
    public static class ScissorChanger implements Changer {
        private Rect.Int scissorRect; // in pixels in SCREEN (not view) coordinates
        private boolean enabled;
        /**
         * Set from the absolute argument; when true, scissorRect is used as it is, with no
         * intersection.
         */
        private boolean dontIntersect;
        /**
         * The clipped result of intersecting with the scissor beneath. It is allocated only when
         * intersecting and enabled and is otherwise null, which the lookup of the lower scissor in
         * apply checks.
         */
        private Rect.Int actualRect;
        
        /**
         * Creates a ScissorChanger associated with the rect. Rect is in view coordinates and is
         * flipped to a lower-left origin, as setRect does.
         * 
         * @param rect The rect to use
         * @param enabled If the scissor should be enabled initially or not.
         * @param absolute If this is an absolute rectangle.
         */
        public ScissorChanger(Rect rect, boolean enabled, boolean absolute) {
            // A null rect leaves scissorRect null, and apply with enabled true then throws
            // NullPointerException.
            if (rect != null) {
                // The copy only allocates the field; setRect then overwrites it and flips y.
                this.scissorRect = new Rect.Int(rect);
                setRect(rect);
            }
            this.enabled = enabled;
            this.dontIntersect = absolute;
            
            if(!this.dontIntersect && this.enabled) {
                this.actualRect = new Rect.Int(0, 0, 0, 0);
            }
        }
        
        @Override
        public void apply(GL10 gl, OpenGLStateStack stack)
        {
            // set the rectangle in GL coords, (0,0) is the lower-left of the
            // screen
            if (enabled) {
                gl.glEnable(GL10.GL_SCISSOR_TEST);
                if(!dontIntersect) {
                    
                    // Every entry under this name must be a ScissorChanger or the casts below
                    // throw ClassCastException. When called from push this changer is not on the
                    // stack yet; when re-run from unapply it is on top, hence the check for this.
                    Vector<Changer> scissorChanges = stack.changers[SCISSOR_CHANGER_NAME];
                    int length = scissorChanges.size();
                    
                    // the scissor below this one on the stack is our
                    // intersection context.
                    ScissorChanger topOfScissorStack = length > 0 ? (ScissorChanger) scissorChanges
                            .elementAt(length - 1) : null;
                    if (topOfScissorStack == this) {
                        topOfScissorStack = length > 1 ? (ScissorChanger) scissorChanges
                                .elementAt(length - 2) : null;
                    }
                    
                    
                    // Restarts from this changer's own rect on each apply, so repeated applies do
                    // not shrink it again and again.
                    actualRect.set(scissorRect.x, scissorRect.y, scissorRect.w, scissorRect.h);
                    if (topOfScissorStack != null) {
                        // Only the scissor directly beneath is used, but its actualRect already
                        // holds its own intersection, so clipping nests down the chain. A disabled
                        // lower scissor leaves this rect unclipped, and an absolute one
                        // contributes its plain scissorRect.
                        if(topOfScissorStack.enabled) {
                            Rect.Int toIntersect = topOfScissorStack.actualRect != null ? topOfScissorStack.actualRect : topOfScissorStack.scissorRect;
                            actualRect.intersect(toIntersect);
                        } 
                    }
                    gl.glScissor(actualRect.x, actualRect.y, actualRect.w, actualRect.h);
                } else {
                    gl.glScissor(scissorRect.x, scissorRect.y, scissorRect.w, scissorRect.h);
                }
            } else {
                gl.glDisable(GL10.GL_SCISSOR_TEST);
            }
        }
        
        public int getStateChangeName()
        {
            return SCISSOR_CHANGER_NAME;
        }
        
        /**
         * Sets the rect for this scissor.
         * 
         * @param rect The rect for the scissor to use
         */
        public void setRect(Rect rect) {
            // Converts from a top-left origin to GL's bottom-left origin using the screen height:
            // with a height of 480, y 10 and height 100 become y 370.
            scissorRect.set(rect);
            
            // Flip coordinates from upper-left to lower left
            scissorRect.y = Director.screenSize.height - scissorRect.y - scissorRect.h;
        }
        
    }
    
    public static abstract class ProjectionChanger implements Changer {
        public void apply(GL10 gl, OpenGLStateStack stack) {
            // Always leaves the matrix mode at GL_MODELVIEW afterwards, whatever mode was current
            // before, and setProjection runs with the projection matrix selected.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            setProjection(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        }

        public int getStateChangeName()
        {
            return PROJECTION_CHANGER_NAME;
        }

        /**
         * When overridden the subclass should set
         * the projection matrix to use.
         *
         * @param gl
         */
        public abstract void setProjection(GL10 gl);
    }   
    
    public static class ViewportChanger implements Changer {
        /**
         * y is stored in GL's bottom-left origin, flipped from the caller's top-left y with the
         * height from Director.screenSize; x, w and h are stored as given.
         */
        private int x, y, w, h;
        
        public ViewportChanger(int x, int y, int w, int h) {
            this.setRect(x, y, w, h);
        }
        
        public ViewportChanger(Rect rect) {
            this.setRect(rect);
        }
        
        public void apply(GL10 gl, OpenGLStateStack stack)
        {
            gl.glViewport(x, y, w, h);
        }
        
        public int getH()
        {
            return h;
        }
        
        public int getStateChangeName()
        {
            return VIEWPORT_CHANGER_NAME;
        }
        
        public int getW()
        {
            return w;
        }
        
        public int getX()
        {
            return x;
        }
        
        /**
         * Returns the stored bottom-left value, not the top-left y that setY and setRect take.
         */
        public int getY()
        {
            return y;
        }
        
        public void setH(int h)
        {
            // Recovers the top-left y with the old height, then flips it again with the new height
            // so the top edge stays put: height 480, stored y 370 and h 100 give a top of 10, and
            // setH(50) then stores y 420.
            y = Director.screenSize.height - y - this.h;
            this.h = h;
            y = Director.screenSize.height - h - y;
        }
        
        public void setRect(int x, int y, int w, int h) {
            this.x = x;
            // Example: screen height 480, y 10 and h 100 store y 370.
            this.y = Director.screenSize.height - h - y;
            this.w = w;
            this.h = h;
        }
        
        /**
         * Note this uses the view's coordinate system not OpenGL's.
         * 
         * @param rect
         */
        public void setRect(Rect rect) {
            this.x = rect.getX();
            // h is assigned before y because the flip on the next line reads it.
            this.h = rect.getHeight();
            this.y = Director.screenSize.height - h - rect.getY();
            this.w = rect.getWidth();
        }
        
        public void setW(int w)
        {
            this.w = w;
        }
        
        public void setX(int x)
        {
            this.x = x;
        }
        
        public void setY(int y)
        {
            // The flip uses the current h; a later setH keeps the top edge set here.
            this.y = Director.screenSize.height - h - y;
        }
    }
    
public static class BlendingChanger implements OpenGLState.Changer
{
    /**
     * Chooses whether apply turns GL_BLEND on or off.
     */
    private boolean blendingEnabled;
    
    public BlendingChanger(boolean enabled)
    {
        blendingEnabled = enabled;
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        if(blendingEnabled) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.BLENDING_CHANGER_NAME;
    }
}

public static class BlendingModeChanger implements OpenGLState.Changer
{
    /**
     * Source and destination factors passed unchanged to glBlendFunc, for example
     * GL10.GL_SRC_ALPHA and GL10.GL_ONE_MINUS_SRC_ALPHA.
     */
    int srcMode, dstMode;
    
    public BlendingModeChanger(int srcMode, int dstMode)
    {
        this.srcMode = srcMode;
        this.dstMode = dstMode;             
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        gl.glBlendFunc(srcMode, dstMode);
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.BLENDING_MODE_CHANGER_NAME;
    }
}

public static class CullFacesChanger implements OpenGLState.Changer
{
    private boolean enabled;
    
    public CullFacesChanger(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        if(enabled) {
            gl.glEnable(GL10.GL_CULL_FACE);
        } else {
            gl.glDisable(GL10.GL_CULL_FACE);
        }
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.CULL_FACES_CHANGER_NAME;
    }
}

public static class CullFaceModeChanger implements OpenGLState.Changer
{
    /**
     * Which faces glCullFace drops, for example GL10.GL_BACK; it has an effect only while culling
     * is turned on.
     */
    private int mode;
    
    public CullFaceModeChanger(int mode)
    {
        this.mode = mode;
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        gl.glCullFace(mode);
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.CULL_FACES_MODE_CHANGER_NAME;
    }
}

public static class LightingChanger implements OpenGLState.Changer
{
    /**
     * Shared by all instances, it holds the value of the most recently applied LightingChanger,
     * including one re-run by unapply, so lighting can be read without querying GL;
     * removeAllStates does not reset it.
     */
    public static boolean enabled = false;
    private boolean enable;
    
    public LightingChanger(boolean enable)
    {
        this.enable = enable;
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        enabled = enable;
        if(enable) {
            gl.glEnable(GL10.GL_LIGHTING);
        } else {
            gl.glDisable(GL10.GL_LIGHTING);
        }
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.LIGHTING_CHANGER_NAME;
    }
}

public static class DepthTestChanger implements OpenGLState.Changer
{
    boolean enabled;
    
    public DepthTestChanger(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        if(enabled) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.DEPTH_TEST_CHANGER_NAME;
    }
}

public static class DepthMaskChanger implements OpenGLState.Changer
{
   boolean enabled;
   public DepthMaskChanger(boolean enabled)
   {
       this.enabled = enabled;
   }
   
   public void apply(GL10 gl, OpenGLStateStack stack)
   {
       // true lets fragments write depth values; false keeps the depth buffer read-only while
       // depth testing can still run.
       gl.glDepthMask(enabled);
   }
   
   public int getStateChangeName()
   {
       return OpenGLState.DEPTH_MASK_CHANGER_NAME;
   }
}

public static class DepthFuncChanger implements OpenGLState.Changer
{
    /**
     * Comparison passed to glDepthFunc, for example GL10.GL_LEQUAL.
     */
    int mode;
    
    public DepthFuncChanger(int mode)
    {
        this.mode = mode;
    }
    
    public void apply(GL10 gl, OpenGLStateStack stack)
    {
        gl.glDepthFunc(mode);
    }
    
    public int getStateChangeName()
    {
        return OpenGLState.DEPTH_FUNC_CHANGER_NAME;
    }
}

}
