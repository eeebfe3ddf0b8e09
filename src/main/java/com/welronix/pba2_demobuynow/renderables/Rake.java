/*
 * Draws the rake as one static triangle strip: a thin arm along each side, from z = 0 to
 * ARM_LENGTH, and a front panel across x at z = ARM_LENGTH. Vertex and texture data are built once
 * in static initialisers and shared by every instance. Each render binds the shared buffers and
 * draws all 20 vertices with culling disabled.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.ui.Object3D;
import com.welronix.ui.Texture2D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Rake extends Object3D {
    private static final float RAKE_FRONT = 1.2f;
    public static final float RAKE_LENGTH = 1.2f;
    public static final float RAKE_MAIN_BOTTOM = -0.35f;
    public static final float RAKE_HEIGHT = 0.4f;
    public static final float RAKE_WIDTH = 1.46f;
    private static final float RAKE_LEFT = -0.73f;
    private static final float RAKE_RIGHT = 0.73f;
    private static final float RAKE_TOP = -0.25f;
    private static final float LEFT_EXTENSION = -0.55f;
    private static final float RIGHT_EXTENSION = 0.55f;
    private static final float RAKE_EXTENSION_HEIGHT = 0.150f;
    private static final float RAKE_EXTENSION_WIDTH = 0.18f;
    private static final float ARM_BACK_HEIGHT = 0.25f;
    private static final float RAKE_MAIN_BODY_HEIGHT = 0.10f;
    private static final float RAKE_MAIN_BODY_WIDTH = 1.10f;
    
    private static final float ARM_HEIGHT = 0.02f;
    private static final float ARM_LENGTH = 1.2f;
    
    /**
     * Twenty vertices: two for each arm's rear end, and the rest for where the arms meet the front
     * and for the front panel in between.
     */
    private static final int VERTEX_COUNT = 20;
    
    /**
     * 20 * 4 bytes * 3 floats = 240 bytes.
     */
    private static final FloatBuffer VERTEX_BUFFER = ByteBuffer.allocateDirect( VERTEX_COUNT * 4 * 3 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
    /**
     * 40 floats, one (u, v) pair per vertex, in the same order as the vertex list.
     */
    private static final FloatBuffer TEXTURE_BUFFER = ByteBuffer.allocateDirect( 40 * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
    
    static
    {
        // Each vertex pair shares a u value. v is 0 at the top and either 0.671875 or 1 at the
        // bottom, so shorter edges take less of the texture's height.
        float[] tex = new float[40];
        
        tex[tex.length - 1] = tex[0] = 0;
        tex[1] = 0;
        tex[2] = 0;
        tex[3] = 0.671875f;
        tex[4] = 0.0078125f;
        tex[5] = 0;
        tex[6] = 0.0078125f;
        tex[7] = 0.671875f;
        tex[8] = 0.0078125f;
        tex[9] = 0;
        tex[10] = 0.0078125f;
        tex[11] = 1;
        tex[12] = 0.12890625f;
        tex[13] = 0;
        tex[14] = 0.12890625f;
        tex[15] = 1;
        tex[16] = 0.12890625f;
        tex[17] = 0;
        tex[18] = 0.12890625f;
        tex[19] = 0.671875f;
        tex[20] = 0.87109375f;
        tex[21] = 0;
        tex[22] = 0.87109375f;
        tex[23] = 0.671875f;
        tex[24] = 0.87109375f;
        tex[25] = 0;
        tex[26] = 0.87109375f;
        tex[27] = 1;
        tex[28] = 0.9921875f;
        tex[29] = 0;
        tex[30] = 0.9921875f;
        tex[31] = 1;
        tex[32] = 0.9921875f;
        tex[33] = 0;
        tex[34] = 0.9921875f;
        tex[35] = 0.671875f;
        tex[36] = 1;
        tex[37] = 0;
        tex[38] = 1;
        tex[39] = 0.671875f;
        
        TEXTURE_BUFFER.put( tex );
        TEXTURE_BUFFER.rewind();
        
        // The strip runs from the left arm's rear end to its front, sweeps across the front panel
        // from x -0.73 to 0.73, then returns along the right arm. The outer panel pieces reach
        // down to -RAKE_HEIGHT, and the middle piece only to RAKE_MAIN_BOTTOM. Repeated and
        // collinear vertices, such as the third and fifth, give zero-area triangles that let the
        // strip turn corners without visible joins.
        VERTEX_BUFFER.put( new float[] { 
                RAKE_LEFT,0,0,
                RAKE_LEFT,-ARM_HEIGHT,0,
                RAKE_LEFT,RAKE_TOP,ARM_LENGTH,
                RAKE_LEFT,RAKE_TOP-ARM_HEIGHT,ARM_LENGTH,
                RAKE_LEFT,RAKE_TOP,ARM_LENGTH,
                RAKE_LEFT,-RAKE_HEIGHT,ARM_LENGTH,
                LEFT_EXTENSION,RAKE_TOP,ARM_LENGTH,
                LEFT_EXTENSION,-RAKE_HEIGHT,ARM_LENGTH,
                LEFT_EXTENSION,RAKE_TOP,ARM_LENGTH,
                LEFT_EXTENSION,RAKE_MAIN_BOTTOM,ARM_LENGTH,
                RIGHT_EXTENSION,RAKE_TOP,ARM_LENGTH,
                RIGHT_EXTENSION,RAKE_MAIN_BOTTOM,ARM_LENGTH,
                RIGHT_EXTENSION,RAKE_TOP,ARM_LENGTH,
                RIGHT_EXTENSION,-RAKE_HEIGHT,ARM_LENGTH,
                RAKE_RIGHT,RAKE_TOP,ARM_LENGTH,
                RAKE_RIGHT,-RAKE_HEIGHT,ARM_LENGTH,
                RAKE_RIGHT,RAKE_TOP,ARM_LENGTH,
                RAKE_RIGHT,RAKE_TOP-ARM_HEIGHT,ARM_LENGTH,
                RAKE_RIGHT,0,0,
                RAKE_RIGHT,-ARM_HEIGHT,0,
                } );
        VERTEX_BUFFER.rewind();
    }
    
    public Rake()
    {
        texture = Texture2D.createTextureFromFile( "rake.png", 4 );
        texture.setTextureWrap( false );
    }
    
    

    protected void doRender( GL10 gl ) {
        // Culling is off so the open arms and panel show from both sides; it is then turned back
        // on regardless of its earlier state.
        gl.glDisable( GL10.GL_CULL_FACE );
        
        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, TEXTURE_BUFFER );
        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, VERTEX_BUFFER );
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT );      
        
        gl.glEnable( GL10.GL_CULL_FACE );
    }
    
}
