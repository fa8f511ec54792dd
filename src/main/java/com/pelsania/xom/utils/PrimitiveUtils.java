/*
 * Unboxes nullable wrappers to primitives, using false for a null Boolean and -1 for a null
 * Integer or Float.
 */
package com.pelsania.xom.utils;

public class PrimitiveUtils {

    public static boolean safeAssign(Boolean value) {
        return (value != null ? value : false);
    }

    public static int safeAssign(Integer value) {
        return (value != null ? value : -1);
    }

    public static float safeAssign(Float value) {
        return (value != null ? value : -1.0f);
    }

}
