/*
 * Builds a solid of revolution about the y axis from a radius profile r(x) over x in [0,1], stores
 * it once as direct float buffers and draws it as one GL triangle strip. The constructor samples
 * the profile adaptively with findPointsRecursive. It lays the samples, plus optional flat caps,
 * into one meridian of positions, normals and texture v values. computePoint then sweeps that
 * meridian around the axis into full vertex, normal and texture arrays. Those arrays are copied
 * into native-order buffers and dropped, so doRender only points GL at the buffers and draws
 * vertexCount vertices.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class RotationalSolid extends Object3D {
	
	/**
	 * One profile sample: position x along the axis, radius r there, and the slope dr of r at x,
	 * which sets the normal.
	 */
	private static final class Point {
		public float x;
		public float r;
		public float dr;
		
		public Point(float x, float r, float dr) {
			this.x = x;
			this.r = r;
			this.dr = dr;
		}
	};
	
	/**
	 * Radius profile to revolve; the default constant 0.5 gives a cylinder of diameter 1 and
	 * height 1. getFirstKeyPointInRange names a point findPointsRecursive must test, and returning
	 * max means there is none.
	 */
	public static class Function {
		public float getRadius(float x) {
			return 0.5f;
		}
		
		public float getDerivative(float x) {
			// Central difference over x±0.01, so at the ends it samples r just outside [0,1].
			return (getRadius(x+0.01f) - getRadius(x-0.01f)) / 0.02f;
		}
		
		public float getFirstKeyPointInRange(float min, float max) {
			return max;
		}
		
	}

	/**
	 * Per-sample meridian data and the swept per-vertex arrays; all six are set to null once the
	 * buffers are filled.
	 */
	float [] vertexStrip, normalStrip, textureCoordStrip;
	float [] vertices, normals, textureCoords;
	private int vertexCount;
	/**
	 * Next slot computePoint writes in the swept arrays.
	 */
	private int vertexIndex = 0;

	private FloatBuffer vertexBuffer, normalBuffer, textureCoordinateBuffer;
	
	public RotationalSolid(Function f, float tolerance, int sliceCount, boolean addCaps) {
		Vector<Point> vertexPoints = new Vector<RotationalSolid.Point>();
		
		float r0 = f.getRadius(0);
		float r1 = f.getRadius(1);
		
		int firstStripVertex = 0;
		
		vertexPoints.addElement(new Point(0, r0, f.getDerivative(0)));
		// The endpoints are added around the recursion because findPointsRecursive appends only
		// interior points, in ascending x.
		findPointsRecursive(vertexPoints, f, tolerance, 0, r0, 1, r1);
		vertexPoints.addElement(new Point(1, r1, f.getDerivative(1)));
		
		int vertexPointCount = vertexPoints.size();
		
		int vertexStripSize = vertexPointCount;
		// A cap adds one extra strip point on the axis at that end; an end with zero radius
		// already meets the axis and gets none.
		if (addCaps && r0 != 0) {
			vertexStripSize++;
			firstStripVertex++;
		}
		if (addCaps && r1 != 0)
			vertexStripSize++;
		
		vertexStrip = new float[vertexStripSize*3];
		normalStrip = new float[vertexStripSize*3];
		textureCoordStrip = new float[vertexStripSize*2];
		
		if (addCaps && r0 != 0) {
			vertexStrip[0] = 0;
			vertexStrip[1] = -0.5f;
			vertexStrip[2] = 0;
			normalStrip[0] = 0;
			normalStrip[1] = -1;
			normalStrip[2] = 0;
			textureCoordStrip[1] = 1;
		}
		
		for (int i = 0; i < vertexPointCount; i++) {
			Point p = vertexPoints.elementAt(i);
			vertexStrip[(i+firstStripVertex)*3] = p.r;
			vertexStrip[(i+firstStripVertex)*3 + 1] = p.x - 0.5f;
			// The profile tangent in the (r,y) plane is (dr,1); (1,-dr) normalised is
			// perpendicular to it and points outward, e.g. dr=0 gives (1,0).
			float mag = (float) Math.sqrt(p.dr*p.dr+1*1);
			normalStrip[(i+firstStripVertex)*3] = 1/mag;
			normalStrip[(i+firstStripVertex)*3+1] = -p.dr/mag;
			// Texture v runs from 1 at the bottom (x=0) to 0 at the top.
			textureCoordStrip[(i+firstStripVertex)*2+1] = 1-p.x;
		}

		if (addCaps && r1 != 0) {
			vertexStrip[(vertexPointCount+firstStripVertex)*3] = 0;
			vertexStrip[(vertexPointCount+firstStripVertex)*3+1] = 0.5f;
			vertexStrip[(vertexPointCount+firstStripVertex)*3+2] = 0;
			normalStrip[(vertexPointCount+firstStripVertex)*3] = 0;
			normalStrip[(vertexPointCount+firstStripVertex)*3+1] = 1;
			normalStrip[(vertexPointCount+firstStripVertex)*3+2] = 0;
			textureCoordStrip[(vertexPointCount+firstStripVertex)*2+1] = 0;
		}
			
		// Each of the vertexStripSize-1 bands emits sliceCount+1 vertex pairs, one vertex on each
		// of its two rings.
		vertexCount =  (vertexStripSize-1)*(sliceCount*2+2);
		vertices = new float[vertexCount*3];
		normals = new float[vertexCount*3];
		textureCoords = new float[vertexCount*2];

		// Angles in half-slice steps, one step past a full turn: tx[sl]=sl/(2*sliceCount) is the
		// fraction of a turn, so index 2*sliceCount is back at angle 0.
		float [] x = new float[2+2*sliceCount];
		float [] y = new float[2+2*sliceCount];
		float [] tx = new float[2+2*sliceCount];
		
		for (int sl = 0; sl < 2+sliceCount*2; sl++) {
			tx[sl] = ((float)sl)/(2*sliceCount);
			x[sl] = (float) Math.cos(tx[sl]*Math.PI*2);
			y[sl] = (float) Math.sin(tx[sl]*Math.PI*2);
		}
		
		// Ring k uses only half-step angles of parity k, so neighbouring rings are staggered by
		// half a slice, and both bands that share a ring use the same angles on it.
		for (int st = 0; st < vertexStripSize-1; st++)
			for (int sl = 0; sl <= sliceCount; sl++) {
				// Index 2*sl+st zigzags between ring st and ring st+1 one half-step further on;
				// wrapping past a full turn adds thePatch to n so the texture keeps running across
				// the seam, e.g. sliceCount=4, st=1, sl=4 gives theIdx 9, patch 1, index 1, n
				// 1.125.
				int theIdx = sl*2+st;
				int thePatch = theIdx / (2*sliceCount);
				theIdx %= (2*sliceCount);
				computePoint(x[theIdx], y[theIdx], tx[theIdx] + thePatch, st);
				// The last vertex of one band and the first vertex of the next lie at the same
				// position, so the joining triangles have zero area and a single strip covers the
				// whole solid.
				computePoint(x[theIdx+1], y[theIdx+1], tx[theIdx+1] + thePatch, st+1);
			}

		// Direct, native-order buffers at 4 bytes per float, rewound so GL reads from element 0.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.rewind();
        
        vbb = ByteBuffer.allocateDirect(normals.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        normalBuffer = vbb.asFloatBuffer();
        normalBuffer.put(normals);
        normalBuffer.rewind();
        
        vbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        textureCoordinateBuffer = vbb.asFloatBuffer();
        textureCoordinateBuffer.put(textureCoords);
        textureCoordinateBuffer.rewind();
        
        // Only the buffers are kept; computePoint needs these arrays, so it must run before this
        // point.
        textureCoordStrip = null;
        normalStrip = null;
        vertexStrip = null;
        normals = null;
        textureCoords = null;
        vertices = null;
	}
    
	protected void doRender(GL10 gl) {
        // When lastUID equals uid the pointer calls are skipped, and the draw uses whatever
        // vertex, normal and texture pointers are currently set.
        if (lastUID == uid) {
    		if (texture == null)
            {
    			// Texture coordinates are switched off only for this draw and switched on again
    			// after it.
    			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
    		// Normals are fed only while lighting is enabled, and the normal array is turned off
    		// again after the draw.
    		if ( OpenGLState.LightingChanger.enabled ) {
    		    gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
    		}
	    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);
    		if (texture == null) {
    			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    		}
    		if ( OpenGLState.LightingChanger.enabled ) {
    		    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    		}
        } else {
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    		if ( OpenGLState.LightingChanger.enabled ) {
    		    gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
    		    gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
    		}
    		if (texture != null) 
    			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordinateBuffer);
    		else
    			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);
    		if (texture == null) {
    			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    		}
    		if ( OpenGLState.LightingChanger.enabled ) {
    		    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    		}
        }
	}
	
	/**
	 * Rotates meridian point st by the angle whose cosine and sine are x and y: the radius and the
	 * normal's radial part are split onto x and z, while height and normal y are kept. u = 1-n
	 * falls from 1 as n grows.
	 */
	private void computePoint(float x, float y, float n, int st) {
		vertices[vertexIndex*3] = vertexStrip[st*3]*x;
		vertices[vertexIndex*3+1] = vertexStrip[st*3+1];
		vertices[vertexIndex*3+2] = vertexStrip[st*3]*y;
		normals[vertexIndex*3] = normalStrip[st*3]*x;
		normals[vertexIndex*3+1] = normalStrip[st*3+1];
		normals[vertexIndex*3+2] = normalStrip[st*3]*y;
		textureCoords[vertexIndex*2] = 1-n;
		textureCoords[vertexIndex*2+1] = textureCoordStrip[st*2+1];
		vertexIndex++;
	}
	
	/**
	 * Appends, in ascending x, the samples needed strictly between (x0,r0) and (x1,r1), so the
	 * piecewise linear profile stays within tolerance of f at every tested point. An interval
	 * shorter than 0.01 is not split.
	 */
	private void findPointsRecursive(Vector<Point> vertexPoints, Function f, float tolerance, float x0, float r0, float x1, float r1) {
		if (x1-x0 < 0.01)
			return;
		
		float mx = x0;
		boolean searching = true;
		while (searching) {
			// Key points inside the interval are tested first, in order; once none remain, the
			// midpoint of what is left is tested and the loop ends.
			float keyPoint = f.getFirstKeyPointInRange(mx, x1);
			if (keyPoint >= x1) {
				searching = false;
				mx = (mx+x1)/2;
			} else {
				mx = keyPoint;
			}
			float mr = f.getRadius(mx);
			
			// Deviation of f from the chord at mx; e.g. x0=0, r0=0, x1=1, r1=1 and f(0.5)=0.7
			// gives 0.2, which splits if tolerance is below 0.2. A constant profile gives 0.
			if (Math.abs(mr - (mx-x0)*(r1-r0)/(x1-x0) - r0) > tolerance)
			{
				// Left half, then mx, then right half keeps the list sorted by x.
				findPointsRecursive(vertexPoints, f, tolerance, x0, r0, mx, mr);
				vertexPoints.addElement(new Point(mx, mr, f.getDerivative(mx)));
				findPointsRecursive(vertexPoints, f, tolerance, mx, mr, x1, r1);
				searching = false;
			}
		}
	}
	
}
