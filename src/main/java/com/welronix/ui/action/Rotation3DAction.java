/*
 * Rotates a 3D object about a fixed axis by an angle that BezierAction interpolates linearly from
 * start to end. The axis is normalised once and its pairwise products are cached. Each update then
 * only takes the cosine and sine of the current angle and builds the axis-angle rotation matrix
 * passed to setTransformArbitrarily.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class Rotation3DAction extends BezierAction {

    private float x, y, z;
    private float xy, xz, yz;
    private float xx, yy, zz;
    
    private Object3D myObject;
    
    public static Rotation3DAction rotateObject(Object3D object, float start, float end, float x, float y, float z, float duration) {
        return new Rotation3DAction(object, start, end, x, y, z, duration);
    }
    
    public Rotation3DAction(Object3D object, float start, float end, float x, float y, float z, float duration) {
        super( duration, createControlPoints( start, end ) );
        // Dividing by the length gives the axis unit length, which the rotation matrix built in
        // update depends on.
        float mag = (float)Math.sqrt( x*x + y*y + z*z );
        
        this.myObject = object;
        this.x = x / mag;
        this.y = y / mag;
        this.z = z / mag;
        xy = this.x * this.y;
        xz = this.x * this.z;
        yz = this.y * this.z;
        xx = this.x * this.x;
        yy = this.y * this.y;
        zz = this.z * this.z;
        
    }

    public Rotation3DAction(Rotation3DAction other) {
        super( other );
        this.myObject = other.myObject;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.xy = other.xy;
        this.xz = other.xz;
        this.yz = other.yz;
        this.xx = other.xx;
        this.yy = other.yy;
        this.zz = other.zz;
    }

    private static float[][] createControlPoints(float start, float end) {
        return new float[][] { { start, end} };
    }

    @Override
    public Action deepCopy() {
        return new Rotation3DAction( this );
    }

    @Override
    protected void update(float[] position) {
        // update the object with a rotation of the current angle about the normalized axis
        float c = (float)Math.cos(position[0]);
        float s = (float)Math.sin(position[0]);
        float c1 = 1 - c;
        // For axis (0, 0, 2), normalised to (0, 0, 1), and angle π/2 radians, c is 0 and s is 1.
        // That gives rows (0, −1, 0), (1, 0, 0) and (0, 0, 1): a quarter turn about z.
        myObject.setTransformArbitrarily( xx*c1 + c, xy*c1 - z*s, xz*c1 + y*s,
                xy*c1 + z*s, yy*c1 + c,  yz*c1 - x*s,
                xz*c1 - y*s, yz*c1 + s*x, c + c1*zz );
    }

}
