/*
 * Static HashMap sizing helper; the private constructor prevents instances.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.util.HashMap;

public final class MapUtils {

    private MapUtils() {
    }

    /**
     * Creates a HashMap large enough to hold the expected number of entries without rehashing at
     * the default load factor of 0.75.
     */
    public static <K, V> HashMap<K, V> newHashMapForExpectedSize(int expectedSize) {
        // For 12 expected entries: 12 / 0.75 = 16, plus 1 gives 17, which HashMap rounds up to 32;
        // a negative size gives capacity 1.
        int capacity = (int) (Math.max(expectedSize, 0) / 0.75f) + 1;
        return new HashMap<K, V>(capacity);
    }
}
