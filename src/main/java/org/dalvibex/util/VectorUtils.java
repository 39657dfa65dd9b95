/*
 * Converts between arrays and Vector in both directions. The createVector overloads box each
 * primitive element, or copy each object reference, into a new Vector in index order. The
 * create...Array methods unbox or copy the elements back into a new array of the vector's size. A
 * round trip through a matching pair keeps both order and values.
 */
package org.dalvibex.util;

import java.util.Vector;

/**
 * Handy methods for handling Vector's...
 * A VectorUtils provides static methods to turn vectors into arrays and vice versa.
 */
public class VectorUtils
{
    // ------
    // init
    // ------
    
    // ---   from a primitive array 
    
    public static final Vector createVector(int[] arr)
    {
        // A null array throws NullPointerException when its length is read; an empty array gives
        // an empty Vector.
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            // Elements are boxed in order, so element i of the array becomes element i of the
            // vector.
            v.addElement(new Integer(arr[i]));
        }
        return v;
    }

    public static final Vector createVector(byte[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(new Byte(arr[i]));
        }
        return v;
    }
    
    public static final Vector createVector(char[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(new Character(arr[i]));
        }
        return v;
    }  
      
    public static final Vector createVector(long[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(new Long(arr[i]));
        }
        return v;        
    }
    
    public static final Vector createVector(float[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(new Float(arr[i]));
        }
        return v;        
    }  

    public static final Vector createVector(double[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(new Double(arr[i]));
        }
        return v;        
    }    
              
    // ---   from an object array
    
    public static final Vector createVector(Object[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            // References are added as they are, so the vector holds the same objects as the array,
            // and null entries are kept.
            v.addElement(arr[i]);
        }
        return v;        
    }      
    
    // ---   from a vector
    
    public static final byte[] createByteArray(Vector v)
    {
        // An empty vector gives a zero-length array.
        int len = v.size();
        byte[] arr = new byte[len];
        for (int i = 0; i < len; i++) {
            // Every element must be a Byte. Any other type throws ClassCastException, and a null
            // element throws NullPointerException on unboxing; the same holds for each primitive
            // converter below.
            arr[i] = ((Byte) v.elementAt(i)).byteValue();
        }
        return arr;        
    }
    
    public static final char[] createCharArray(Vector v)
    {
        int len = v.size();
        char[] arr = new char[len];
        for (int i = 0; i < len; i++) {
            arr[i] = ((Character) v.elementAt(i)).charValue();
        }
        return arr;        
    }    
    
    public static final int[] createIntArray(Vector v)
    {
        int len = v.size();
        int[] arr = new int[len];
        for (int i = 0; i < len; i++) {
            // For example, a vector holding Integer 3 and Integer 7 yields the int array {3, 7},
            // while a Long anywhere in the vector fails the cast.
            arr[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return arr;        
    }
    
    public static final long[] createLongArray(Vector v)
    {
        int len = v.size();
        long[] arr = new long[len];
        for (int i = 0; i < len; i++) {
            arr[i] = ((Long) v.elementAt(i)).longValue();
        }
        return arr;        
    }    
    
    public static final float[] createFloatArray(Vector v)
    {
        int len = v.size();
        float[] arr = new float[len];
        for (int i = 0; i < len; i++) {
            arr[i] = ((Float) v.elementAt(i)).floatValue();
        }
        return arr;        
    }
    
    public static final double[] createDoubleArray(Vector v)
    {
        int len = v.size();
        double[] arr = new double[len];
        for (int i = 0; i < len; i++) {
            arr[i] = ((Double) v.elementAt(i)).doubleValue();
        }
        return arr;        
    }
               
    public static final Object[] createObjectArray(Vector v)
    {
        int len = v.size();
        Object[] arr = new Object[len];
        // copyInto copies the references in order, so nulls and elements of any type are accepted.
        v.copyInto(arr);
        return arr;
    }  
    
    public static final String[] createStringArray(Vector v)
    {
        int len = v.size();
        // The target is a String array, so a non-String element makes copyInto fail with
        // ArrayStoreException; null entries stay null.
        String[] arr = new String[len];
        v.copyInto(arr);
        return arr;
    }   
}
