/*
 * Builds a unit sphere once into two GL buffer objects, interleaved points (x,y,z,u,v) and a
 * triangle-strip index list, then draws it with one glDrawElements call. The constructor walks
 * meridians from azimuth 2π down to 0, writing each as a block of points from pole to pole and
 * alternating direction. For each band between neighbouring meridians it emits a zigzag of
 * indices. computePoint appends each point at the shared vertexIndex, so the index arithmetic
 * depends on that write order.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.VertexBufferObject;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Sphere extends Object3D {

    /**
     * Next point slot computePoint fills; it only advances.
     */
    private int vertexIndex = 0;

    /**
     * Number of indices drawn: two per slice plus two poles for each band.
     */
    protected int vertexCount;

    VertexBufferObject verticesObject;
    VertexBufferObject indicesObject;

    public Sphere() {
        // 5 slices and 8 strips give 96 indices over 63 points.
        this(5, 8);
    }

    public Sphere( int slices, int strips ) {
        vertexCount = (slices * 2 + 2) * strips;

        // Each meridian holds its slices interior points plus both poles; there are strips+1
        // meridians, the first and last at azimuth 2π and 0, same positions but u of 1 and 0.
        int pointCount = (strips + 1) * (slices + 2);
        float[] vertices = new float[pointCount * 5];
        // Stored as short but read as unsigned short, so indices stay valid while pointCount is at
        // most 65536.
        short[] indices = new short[vertexCount];

        int currentStrip = 0;
        int currentIndex = 0;
        // Each pass writes two meridians, st forward from the +z pole and st-1 backward, so st
        // falls by two per pass; indices are emitted only for st > 0, since meridian 0 has no band
        // after it.
        for ( int st = strips; st >= 0; st-- ) {
            float theta0 = (float) st / strips * 2.0f * (float) Math.PI;
            float theta1 = (float) (st + 1) / strips * 2.0f * (float) Math.PI;

            // Pole points take the azimuth halfway between theta0 and theta1, which changes only
            // their u.
            computePoint(vertices, 0.0f, (theta0 + theta1) / 2.0f);

            int stripIndex = currentStrip * (slices + 2);

            if ( st > 0 ) {
                indices[currentIndex++] = (short) stripIndex;
            }

            for ( int sl = 0; sl < slices; sl++ ) {
                float phi = (float) (sl + 1) / (slices + 1) * (float) Math.PI;
                computePoint(vertices, phi, theta0);

                if ( st > 0 ) {
                    // The next meridian is written backward, so its interior point sl sits at
                    // offset slices-sl in its block.
                    indices[currentIndex++] = (short) (((stripIndex + (slices + 2)) + (slices - sl)) % pointCount);
                    indices[currentIndex++] = (short) (stripIndex + sl + 1);
                }
            }

            computePoint(vertices, (float) Math.PI, (theta1 + theta0) / 2.0f);
            if ( st > 0 ) {
                indices[currentIndex++] = (short) (stripIndex + (slices + 1));

                currentStrip++;
            }

            // Each pass also builds the next strip, walking back in the opposite direction.
            if ( --st >= 0 ) {
                theta1 = (float) st / strips * 2.0f * (float) Math.PI;

                computePoint(vertices, (float) Math.PI, (theta1 + theta0) / 2.0f);
                if ( st > 0 ) {
                    stripIndex = currentStrip * (slices + 2);

                    // Each band starts on a pole point that lies at the same position as the
                    // previous band's last pole point, so the joining triangles have zero area.
                    indices[currentIndex++] = (short) stripIndex;
                }

                for ( int sl = slices - 1; sl >= 0; sl-- ) {
                    float phi = (float) (sl + 1) / (slices + 1) * (float) Math.PI;
                    computePoint(vertices, phi, theta1);

                    if ( st > 0 ) {
                        indices[currentIndex++] = (short) ((slices - sl) + stripIndex);
                        // The meridian after this one is written forward in the next pass, so its
                        // point sl sits at offset sl+1.
                        indices[currentIndex++] = (short) (((stripIndex + (slices + 2)) + (sl + 1)) % pointCount);
                    }
                }
                computePoint(vertices, 0.0f, (theta0 + theta1) / 2.0f);
                if ( st > 0 ) {
                    indices[currentIndex++] = (short) (stripIndex + (slices + 1));

                    currentStrip++;
                }
            }
        }
        verticesObject = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(vertices,
                GL11.GL_STATIC_DRAW), GL11.GL_ARRAY_BUFFER, "Sphere(" + slices + ", " + strips + "):v");
        indicesObject = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(indices,
                GL11.GL_STATIC_DRAW), GL11.GL_ELEMENT_ARRAY_BUFFER, "Sphere(" + slices + ", " + strips + "):i");
    }

    /**
     * Maps a polar angle from +z (first argument) and an azimuth to a unit-sphere point, with u =
     * azimuth/2π and v = polar/π.
     */
    private void computePoint( float[] vertices, float theta, float phi ) {
        float stheta = (float) Math.sin(theta);
        float ctheta = (float) Math.cos(theta);

        float sphi = (float) Math.sin(phi);
        float cphi = (float) Math.cos(phi);

        vertices[vertexIndex * 5] = stheta * cphi;
        vertices[vertexIndex * 5 + 1] = stheta * sphi;
        vertices[vertexIndex * 5 + 2] = ctheta;

        vertices[vertexIndex * 5 + 3] = (phi / (2.0f * (float) Math.PI));
        vertices[vertexIndex * 5 + 4] = (theta / ((float) Math.PI));

        vertexIndex++;
    }

    protected void doRender( GL10 gl ) {
        verticesObject.bind();
        // A 20-byte stride is one 5-float record; on a unit sphere the position is also the
        // normal, so both pointers read offset 0.
        verticesObject.glVertexPointer(3, GL10.GL_FLOAT, 20, 0);
        if ( OpenGLState.LightingChanger.enabled ) {
            verticesObject.glNormalPointer(GL10.GL_FLOAT, 20, 0);
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        }

        if ( texture != null ) {
            // Texture coordinates start after the 3 position floats, at byte 12.
            verticesObject.glTexCoordPointer(2, GL10.GL_FLOAT, 20, 12);
        } else {
            // Switched off only for this draw when untextured, and switched on again after it.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        indicesObject.glDrawElements(GL10.GL_TRIANGLE_STRIP, vertexCount, GL10.GL_UNSIGNED_SHORT, 0);
        verticesObject.unbind();
        if ( texture == null ) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        if ( OpenGLState.LightingChanger.enabled ) {
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        }
    }

}
