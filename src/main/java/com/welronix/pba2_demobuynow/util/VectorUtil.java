/*
 * Shallow-copies a Vector into a new instance of the same runtime class. If that class cannot be
 * built with its no-argument constructor, a plain Vector is used instead. The elements themselves
 * are shared, not cloned, and the copy is sized to the source before filling.
 */
package com.welronix.pba2_demobuynow.util;

import java.util.Vector;

public final class VectorUtil
{
    public static Vector copyVector (Vector vec)
    {
        Vector copy;
        
        try {
            copy = (Vector) vec.getClass().newInstance();
        } catch (InstantiationException e) {
            System.err.println(vec.getClass()+" doesn't have a default constructor. Just using a normal vector instead.");
            copy = new Vector();
        } catch (IllegalAccessException e) {
            System.err.println("Can't access the constructor of "+vec.getClass()+". Just using a normal vector instead.");
            copy = new Vector();
        }
        int size = vec.size();
        copy.ensureCapacity(size);
        for (int i = 0; i < size; i++) {
            copy.addElement(vec.elementAt(i));
        }
        return copy;
    }
}
