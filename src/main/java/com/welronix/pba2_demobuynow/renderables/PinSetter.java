/*
 * Draws the pin setter as one textured, bent panel: six vertices form three vertical edges. The
 * outer edges sit at z = -0.5 and the middle edge at z = 0.5, drawn as a single triangle strip.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.ui.Object3D;
import com.welronix.ui.Texture2D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PinSetter extends Object3D {

    private static final int VERTEX_COUNT = 6;
    /**
     * 6 vertices * 3 floats * 4 bytes = 72 bytes of direct native-order memory, as GL10 pointer
     * calls require.
     */
    private static final FloatBuffer VERTEX_BUFFER = ByteBuffer.allocateDirect( VERTEX_COUNT * 3 * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
    static
    {
        VERTEX_BUFFER.put( new float[] {
                    -0.5f, 0.5f, -0.5f,
                    -0.5f, -0.5f, -0.5f,
                    0.0f,  0.5f, 0.5f,
                    0.0f, -0.5f, 0.5f,
                    0.5f,  0.5f,-0.5f,
                    0.5f, -0.5f, -0.5f
                } );
        VERTEX_BUFFER.rewind();
    }
    
    /**
     * 48 bytes hold 12 floats, one (u, v) pair for each of the six vertices.
     */
    private static final FloatBuffer TEXTURE_BUFFER = ByteBuffer.allocateDirect( 48 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
    
    static
    {
        // u steps 0, 0.5, 1 across the three edges, and v alternates top 0 and bottom 1 to match
        // the vertex order.
        TEXTURE_BUFFER.put( new float[] {
                0,0,  0,1,  0.5f,0,  0.5f,1,  1,0, 1,1
        } );
        TEXTURE_BUFFER.rewind();
    }
    
    
    
    public PinSetter()
    {
        texture = Texture2D.createTextureFromFile( "setter565.png" );
    }
    
    

    protected void doRender( GL10 gl ) {
        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, TEXTURE_BUFFER );
        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, VERTEX_BUFFER );
        // Six strip vertices produce four triangles, two per panel.
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT );
    }   
}
