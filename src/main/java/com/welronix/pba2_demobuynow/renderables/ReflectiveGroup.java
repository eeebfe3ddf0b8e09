/*
 * Renders its children as a reflective surface. It first writes stencil value 1 wherever the
 * children cover the screen. It then draws the registered reflected objects mirrored in Y, clipped
 * to that stencil area. Finally it blends the children back over the reflection with partial
 * colour.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.ui.Director;
import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.OpenGLStateStack;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 3D group which renders itself with reflection
 * 
 */
public class ReflectiveGroup extends Object3D {
    
    /**
     * Static and true only while the mirrored objects render, so code they call can tell a
     * reflection pass from a normal one.
     */
    public static boolean reflectionInProgress = false;
    
    private Vector reflectedObjects = new Vector();
    
    private OpenGLState state = new OpenGLState( new OpenGLState.Changer[] { new OpenGLState.DepthFuncChanger(GL10.GL_LEQUAL), new OpenGLState.BlendingChanger(true) } );
    
    public ReflectiveGroup()
    {
    }
    
    public void addReflectedObject( Object3D object )
    {
        reflectedObjects.addElement( object );
    }
    
    public void removeReflectedObject( Object3D object )
    {
        reflectedObjects.removeElement( object );
    }
    
    /**
     * Three passes, each in its own pushed matrix. The group transform t is applied to the
     * children only, so reflected objects are mirrored in their own coordinates.
     */
    public void render( GL10 gl )
    {
        if ( !visible )
        {
            return;
        }
        
        // With reflections disabled, the group draws like a plain Object3D with no stencil work.
        if (!PBAMain.REFLECTIONS_ENABLED)
        {
            super.render(gl);
            return;
        }
        
        gl.glPushMatrix();
            
            // Mark the area covered by the children in the stencil buffer
            gl.glMultMatrixf( t, 0 );
        
            // The stencil is cleared each frame so marks from earlier frames cannot admit
            // reflections.
            gl.glClear( GL10.GL_STENCIL_BUFFER_BIT );
            gl.glEnable( GL10.GL_STENCIL_TEST );
            
            // Writes 1 wherever the children pass the depth test. With depth writes off, the
            // surface marks the stencil without hiding the reflection drawn next.
            gl.glStencilOp( GL10.GL_REPLACE, GL10.GL_KEEP, GL10.GL_REPLACE );
            gl.glStencilFunc( GL10.GL_ALWAYS, 0x01, 0xffffffff );
            gl.glDepthMask( false );
            
            renderChildren( gl );
            
            gl.glDepthMask( true );
            gl.glStencilOp( GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP );
            
        gl.glPopMatrix();
        
        gl.glPushMatrix();

            // Draw the mirrored objects only inside the marked area
            gl.glScalef( 1, -1, 1 );

            // The Y flip reverses triangle winding, so front faces are culled instead of back
            // faces to keep the visible sides correct.
            gl.glCullFace( GL10.GL_FRONT );
            
            // Reflected geometry is drawn only where the first pass set the stencil to 1.
            gl.glStencilFunc( GL10.GL_EQUAL, 0x01, 0xffffffff );
            reflectionInProgress = true;
            int max = reflectedObjects.size();
            for ( int i = 0; i < max; ++i )
            {
                Object3D renderable = (Object3D) reflectedObjects.elementAt( i );
                renderable.render( gl );
            }
            reflectionInProgress = false;
        
        gl.glPopMatrix();
        
        gl.glPushMatrix();

            // Blend the children over the reflection
            gl.glDisable( GL10.GL_STENCIL_TEST );
            
            gl.glMultMatrixf( t, 0 );
        
            OpenGLStateStack stack = Director.getStateStack();
            // Pushes GL_LEQUAL depth, so the children pass again at the same depth as in the first
            // pass, and turns on blending for the translucent overlay.
            stack.push( gl, state );
        
            // An alpha of 0.75 lets part of the reflection show through the redrawn surface.
            gl.glColor4f( 0.75f, 0.75f, 0.75f, 0.75f );
            
            gl.glCullFace( GL10.GL_BACK );
            
            renderChildren( gl );

        gl.glPopMatrix();
        
        // The colour is reset to opaque white because later drawing would otherwise inherit the
        // 0.75 tint.
        gl.glColor4f( 1, 1, 1, 1 );
        
        // Undoes the state pushed before the third pass, after its matrix has been popped.
        stack.popState( gl );
    }
}
