package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Combines field hash codes: each call returns {@code seed * 37 + hash(value)}, starting from a
 * seed such as 23. A null value counts as 0.
 */
public final class HashCodeUtils {
    private static final int MULTIPLIER = 37;

    private HashCodeUtils() {
    }

    public static int hash(int seed, int value) {
        return seed * MULTIPLIER + value;
    }

    public static int hash(int seed, long value) {
        return seed * MULTIPLIER + (int) (value ^ (value >>> 32));
    }

    public static int hash(int seed, Object value) {
        return seed * MULTIPLIER + (value != null ? value.hashCode() : 0);
    }
}
