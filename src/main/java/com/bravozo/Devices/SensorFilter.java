/*
 * Static vector helpers over float arrays: sum, three-component cross and dot products, Euclidean
 * norm, and a normalize that divides each element by that norm.
 */
package com.bravozo.Devices;

// Contains filters that used in all sensors.


public class SensorFilter {

    /**
     * An empty array gives 0.
     */
    public static float sum(float[] array) {

        float retval = 0;
        for (float anArray : array) {
            retval += anArray;
        }
        return retval;
    }

    /**
     * Reads only indexes 0 to 2 of each input and returns a new 3-element array, e.g.
     * (1,0,0)×(0,1,0) = (0,0,1).
     */
    public static float[] cross(float[] arrayA, float[] arrayB) {

        float[] retArray = new float[3];
        retArray[0] = arrayA[1] * arrayB[2] - arrayA[2] * arrayB[1];
        retArray[1] = arrayA[2] * arrayB[0] - arrayA[0] * arrayB[2];
        retArray[2] = arrayA[0] * arrayB[1] - arrayA[1] * arrayB[0];
        return retArray;
    }

    public static float norm(float[] array) {

        float retval = 0;
        for (float anArray : array) {
            retval += anArray * anArray;
        }
        return (float) Math.sqrt(retval);
    }


    // dot product of the first three components
    public static float dot(float[] a, float[] b) {

        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }


    /**
     * Returns a new array, e.g. (3,4) has norm 5 and becomes (0.6,0.8); a zero vector yields NaN
     * elements, since float 0/0 does not throw.
     */
    public static float[] normalize(float[] a) {

        float[] result = new float[a.length];
        float norm = norm(a);
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] / norm;
        }
        return result;
    }
}
