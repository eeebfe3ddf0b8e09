/*
 * Builds a curved arrow once, in the constructor, as a triangle strip whose vertices lie on a
 * circle of radius 0.5. makeVertex writes each vertex's position and texture coordinate into
 * parallel arrays, which are then copied into direct buffers. doRender draws the strip with
 * back-face culling turned off.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.util.FloatMath;
import com.welronix.ui.Object3D;
import com.welronix.ui.Texture2D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PowerArrow extends Object3D {
    private final int VERTEX_COUNT;
    
    private final FloatBuffer  VERTEX_BUFFER;
    
    private final FloatBuffer  TEXTURE_BUFFER;
    
    
    /**
     * Build an arrow mesh as a triangle strip bent along a circle of radius 0.5
     * in the YZ plane: a body from bodyRadians to legStartRadians, followed by
     * a head ending at tipRadians.
     */
    public PowerArrow( int slopedSections, float bodyRadians, float legStartRadians, 
            float tipRadians, float bodyWidth, float legStartWidth, float textureScale )
    {
        // (slopedSections + 1) body rows of two vertices, then two head-base vertices and one tip;
        // for 4 sections this is 10 + 2 + 1 = 13.
        VERTEX_COUNT = slopedSections * 2 + 5;
        float vertices[] = new float[VERTEX_COUNT * 3];
        float textureVertices[] = new float[VERTEX_COUNT * 2];
        
        float slopedRadianIncrement = ( legStartRadians - bodyRadians ) / slopedSections;
        
        // Texture v grows in proportion to angle over the whole arrow. For body 0, leg start 1,
        // tip 1.5 and 4 sections, each step adds 0.25 / 1.5 ≈ 0.167 to v, so the body ends at v ≈
        // 0.667 and the tip has v 1.
        float halfLengthOfBodyInTexture = slopedRadianIncrement / ( tipRadians - bodyRadians );
        
        int vertex = 0;

        // The body takes the middle textureScale fraction of the texture's width; a scale of 0.8
        // gives u from 0.1 to 0.9.
        float bodyStartLeft = ( 1 - textureScale ) / 2;
        float bodyStartRight = 1 - bodyStartLeft;
        
        float bodyHalfWidth = bodyWidth / 2;
        
        // Inclusive bound, so the last body row lands exactly on legStartRadians.
        for ( int section = 0; section <= slopedSections; ++section )
        {
            float r = bodyRadians + slopedRadianIncrement * section;
            float texY = halfLengthOfBodyInTexture * section;

            float sin = FloatMath.sin( r );
            float cos = FloatMath.cos( r );
            
            float y = sin * 0.5f;
            float z = cos * 0.5f;
            vertex = makeVertex( vertices, textureVertices, vertex, -bodyHalfWidth, y, z, bodyStartLeft, texY );
            vertex = makeVertex( vertices, textureVertices, vertex, bodyHalfWidth, y, z, bodyStartRight, texY );
        }
        
        {
            float legPlusSin = FloatMath.sin( legStartRadians );
            float legPlusCos = FloatMath.cos( legStartRadians );
            float tipSin = FloatMath.sin( tipRadians );
            float tipCos = FloatMath.cos( tipRadians );
            
            float legPlusY = legPlusSin * 0.5f; 
            float legPlusZ = legPlusCos * 0.5f; 
            float texY = halfLengthOfBodyInTexture * slopedSections;
            
            float tipY = tipSin * 0.5f;
            float tipZ = tipCos * 0.5f;
            
            // The head base shares the last body row's angle and v but uses legStartWidth and the
            // full u range 0 to 1, so the strip widens there.
            vertex = makeVertex( vertices, textureVertices, vertex, -legStartWidth / 2, legPlusY, legPlusZ, 0, texY );
            vertex = makeVertex( vertices, textureVertices, vertex, legStartWidth / 2, legPlusY, legPlusZ, 1, texY );
            
            // A single centred tip vertex closes the strip into the arrowhead's point.
            vertex = makeVertex( vertices, textureVertices, vertex, 0, tipY, tipZ, 0.5f, 1.0f );
        }
        
        // 4 bytes per float; sizes must match the arrays filled above, or put would overflow the
        // buffer.
        VERTEX_BUFFER = ByteBuffer.allocateDirect( VERTEX_COUNT * 4 * 3 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        VERTEX_BUFFER.put( vertices );
        VERTEX_BUFFER.rewind();
        
        TEXTURE_BUFFER = ByteBuffer.allocateDirect( VERTEX_COUNT * 4 * 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        TEXTURE_BUFFER.put( textureVertices );
        TEXTURE_BUFFER.rewind();
        
        texture = Texture2D.createTextureFromFile( "arrow_texture.png" );
    }
    
    
    /**
     * Returns the next free vertex index. Callers must not write more than VERTEX_COUNT vertices,
     * because the arrays are sized exactly.
     */
    private int makeVertex( float vertices[], float textureVertices[], int vertex, 
            float x, float y, float z, float tx, float ty )
    {
        vertices[vertex * 3] = x;
        vertices[vertex * 3 + 1] = y;
        vertices[vertex * 3 + 2] = z;
        textureVertices[vertex * 2] = tx;
        textureVertices[vertex * 2 + 1] = ty;
        return vertex + 1;
    }
    
    protected void doRender( GL10 gl )
    {
        // Culling is off so that both faces of the curved sheet show. Afterwards it is switched
        // back on unconditionally, not restored to its previous state.
        gl.glDisable( GL10.GL_CULL_FACE );
        
        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, TEXTURE_BUFFER );
        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, VERTEX_BUFFER );
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT );
        
        gl.glEnable( GL10.GL_CULL_FACE );
    }

}
