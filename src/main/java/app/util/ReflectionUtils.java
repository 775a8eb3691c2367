/*
 * Reflection and stream helpers shared by the formatter and file utilities. SIMPLE_TYPES and
 * SIMPLE_ARRAY_TYPES decide which values ObjectFormatter prints flat, getAllFields supplies its
 * field walk, and closeAll releases streams without throwing.
 */
package app.util;

import app.log.Log2;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ReflectionUtils {
    /**
     * Holds wrapper classes and String only; values are checked through getClass(), which never
     * returns a primitive class.
     */
    public static final HashSet<Class<?>> SIMPLE_TYPES;
    public static final HashSet<Class<?>> SIMPLE_ARRAY_TYPES;

    static {
        HashSet<Class<?>> set = new HashSet<>();
        set.add(Boolean.class);
        set.add(Character.class);
        set.add(Byte.class);
        set.add(Short.class);
        set.add(Integer.class);
        set.add(Long.class);
        set.add(Float.class);
        set.add(Double.class);
        set.add(Void.class);
        set.add(String.class);
        SIMPLE_TYPES = set;
        HashSet<Class<?>> arraySet = new HashSet<>();
        arraySet.add(boolean[].class);
        arraySet.add(char[].class);
        arraySet.add(byte[].class);
        arraySet.add(short[].class);
        arraySet.add(int[].class);
        arraySet.add(long[].class);
        arraySet.add(float[].class);
        arraySet.add(double[].class);
        arraySet.add(Boolean[].class);
        arraySet.add(Character[].class);
        arraySet.add(Byte[].class);
        arraySet.add(Short[].class);
        arraySet.add(Integer[].class);
        arraySet.add(Long[].class);
        arraySet.add(Float[].class);
        arraySet.add(Double[].class);
        arraySet.add(String[].class);
        SIMPLE_ARRAY_TYPES = arraySet;
        new HashMap<>();
        new HashMap<>();
    }

    /**
     * Nulls are skipped, and a failing close is logged without stopping the rest, which close in
     * argument order.
     */
    public static void closeAll(Closeable... closeables) {
        int length = closeables.length;
        for (int i = 0; i < length; i++) {
            Closeable closeable = closeables[i];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    Log2.error("c", e);
                }
            }
        }
    }

    /**
     * True when cls is the same as, or a subtype of, any given type: (Integer.class, Number.class)
     * gives true. With no types it is false.
     */
    public static boolean isAssignableToAny(Class<?> cls, Class<?>... types) {
        int length = types.length;
        for (int i = 0; i < length; i++) {
            if (types[i].isAssignableFrom(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recurses up the superclass chain, listing superclass fields before the class's own, private
     * ones included. The walk stops at Object or Thread, so Thread's own fields never appear for
     * thread subclasses; a null class, as for an interface's superclass, gives an empty list.
     */
    public static ArrayList<Field> getAllFields(Class<?> cls) {
        if (cls == null || cls.equals(Object.class) || cls.equals(Thread.class)) {
            return new ArrayList<>();
        }
        ArrayList<Field> fields = new ArrayList<>();
        fields.addAll(getAllFields(cls.getSuperclass()));
        fields.addAll(Arrays.asList(cls.getDeclaredFields()));
        return fields;
    }
}
