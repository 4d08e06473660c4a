/*
 * Object helpers: Java serialization to and from byte arrays, null-tolerant equality, string
 * conversion and comparison, and conversions between primitive and boxed long and int arrays.
 * Serialization failures are printed and reported as null rather than thrown.
 */
package com.mirilia.utils.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtils {

    /**
     * Returns null for null input and when writing fails, for instance with a
     * NotSerializableException from a non-Serializable object in the graph.
     */
    public static byte[] serialize(Object object) {
        if (object != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                byte[] bytes = baos.toByteArray();
                oos.flush();
                return bytes;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Object deserialize(byte[] bytes) {
        // Any failure, including null bytes, truncated data or an unknown class, is printed and
        // yields null.
        Object result = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            result = ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean isEqual(Object one, Object two) {
        return one == two || (one == null ? two == null : one.equals(two));
    }

    public static String toStringOrEmpty(Object o) {
        if (o == null) {
            return "";
        }
        if ( o instanceof String) {
            return (String)o;
        }
        return o.toString();
    }

    /**
     * 把primitive数组转换为对象数组
     */
    public static Long[] toLongObjectArray(long[] pr) {
        Long[] ret = new Long[pr.length];
        for (int i = 0; i < pr.length; i++) {
            ret[i] = pr[i];
        }
        return ret;
    }

    /**
     * 把对象数组转换为primitive数组
     */
    public static long[] toPrimitiveLongArray(Long[] objAr) {
        // A null element throws NullPointerException on unboxing; the same holds in
        // toPrimitiveIntArray.
        long[] ret = new long[objAr.length];
        for (int i = 0; i < objAr.length; i++) {
            ret[i] = objAr[i];
        }
        return ret;
    }

    /**
     * 把primitive数组转换为对象数组
     */
    public static Integer[] toIntegerObjectArray(int[] pr) {
        Integer[] ret = new Integer[pr.length];
        for (int i = 0; i < pr.length; i++) {
            ret[i] = pr[i];
        }
        return ret;
    }

    /**
     * 把对象数组转换为primitive数组
     */
    public static int[] toPrimitiveIntArray(Integer[] objAr) {
        int[] ret = new int[objAr.length];
        for (int i = 0; i < objAr.length; i++) {
            ret[i] = objAr[i];
        }
        return ret;
    }



    public static <V> int compareNullable(V o1, V o2) {
        // Nulls sort before non-null values, so (null, 5) gives -1 and (5, null) gives 1. A
        // non-null o1 must implement Comparable, otherwise the cast throws ClassCastException.
        if (o1 == null) {
            return (o2 == null ? 0 : -1);
        }
        else if (o2 == null) {
            return 1;
        }
        else {
            return ((Comparable<V>)o1).compareTo(o2);
        }
    }




}
