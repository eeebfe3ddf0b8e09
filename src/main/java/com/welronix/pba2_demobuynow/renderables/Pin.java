/*
 * Models a bowling pin as a solid of revolution: PinFunction holds the outline as (axial position,
 * diameter) pairs and hands RotationalSolid radii and key positions along the axis. getRadius
 * binary-searches the outline for the segment around a position and interpolates the diameter
 * linearly. The constructor then loads the pin texture.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.ui.Texture2D;
import com.welronix.ui.objects.RotationalSolid;

public class Pin extends RotationalSolid {
    
    private static class PinFunction extends Function {
        
        // Pin profile as pairs of (position along the axis, diameter)
        final static float[] POINTS = { 
            0.0f, 0.52380955f,
            0.082706764f, 0.71428573f,
            0.16165413f, 0.88095236f,
            0.21804512f, 0.95238096f,
            0.2631579f, 1.0f,
            0.34586465f, 1.0f,
            0.39473686f, 0.95238096f,
            0.43984962f, 0.85714287f,
            0.48120302f, 0.7380952f,
            0.5451128f, 0.54761904f,
            0.59774435f, 0.42857143f,
            0.62781954f, 0.3809524f,
            0.66541356f, 0.35714287f,
            0.7067669f, 0.35714287f,
            0.7706767f, 0.4047619f,
            0.81954885f, 0.45238096f,
            0.87969923f, 0.5f,
            0.924812f, 0.5f,
            0.9548872f, 0.45238096f,
            0.9736842f, 0.3809524f,
            0.9887218f, 0.21428572f,
            1.0f, 0.0f, };
        
        /**
         * Binary search over point indices, not array slots; returns the index of the last point
         * whose position is below x, or the exact match. A position past 1.0 yields index 21, the
         * last point, and a negative position yields 0.
         */
        private int findX( float x )
        {
            int lowerBound = 0;
            int upperBound = POINTS.length / 2;
            
            // Stops once the bounds are adjacent, so lowerBound and lowerBound + 1 bracket x.
            while ( lowerBound + 1 < upperBound )
            {
                int index = ( lowerBound + upperBound ) / 2;
                float z = POINTS[index * 2];
                
                if ( z < x )
                    lowerBound = index;
                else if ( z > x )
                    upperBound = index;
                else
                    // Exact match
                    return index;
            }
            
            return lowerBound;
        }
        
        /**
         * Halves the interpolated diameter to get a radius. For distance 0.05 the segment runs
         * from point 0 to point 1, giving 0.5238 + 0.6045 * 0.1905 ≈ 0.639 and a radius of about
         * 0.3195.
         */
        public float getRadius( float distance ) {
            
            int index = findX( distance ) * 2;
            
            
            // The last point has no right neighbour, so positions at or beyond 1.0 take its
            // diameter, 0, directly.
            if ( index + 2 < POINTS.length )
            {
                float x1 = POINTS[index];
                float y1 = POINTS[index + 1];
                float x2 = POINTS[index + 2];
                float y2 = POINTS[index + 3];
                
                return 0.5f * ( y1 + ( distance - x1 ) / ( x2 - x1 ) * ( y2 - y1 ) );
            }
            else
            {
                return 0.5f * POINTS[index + 1];
            }
        }
        
        
        /**
         * Checks a fixed list of outline positions in order and returns the first one strictly
         * greater than from. Once from reaches 1.0, none remain and the caller's to is returned.
         */
        public float getFirstKeyPointInRange( float from, float to )
        {
            if ( from < POINTS[8] )
                return POINTS[8];
            else if ( from < POINTS[10] )
                return POINTS[10];
            else if ( from < POINTS[24] )
                return POINTS[24];
            else if ( from < POINTS[26] )
                return POINTS[26];
            else if ( from < POINTS[32] )
                return POINTS[32];
            else if ( from < POINTS[34] )
                return POINTS[34];
            else if ( from < POINTS[42] )
                return POINTS[42];
            else
                return to;
        }
    }
    

    
    public Pin() 
    {
        super( new PinFunction(), 0.04f, 6, true );
        
        texture = Texture2D.createTextureFromFile( "pin.png", 4 );
    }
}
