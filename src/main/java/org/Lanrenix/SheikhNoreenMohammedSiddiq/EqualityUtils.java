/*
 * The long overload compares primitives without boxing; the Object overload checks for null and
 * then defers to the first argument's equals.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Null-safe equality tests used by the equals methods of the playlist classes.
 */
public final class EqualityUtils {

    private EqualityUtils() {
    }

    /**
     * Compares two primitive values. Ints widen to this overload as well.
     */
    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    /**
     * Two nulls are equal; a null is never equal to a non-null value.
     */
    public static boolean areEqual(Object a, Object b) {
        // For example, areEqual(null, "x") is false and areEqual("x", "x") is true.
        return a == null ? b == null : a.equals(b);
    }
}
