package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Shared types of the ad helpers.
 */
public final class AdHelper {

    /** How a banner enters its container: at once, or sliding in from the top or the bottom. */
    public enum SlideDirection {
        NONE,
        FROM_TOP,
        FROM_BOTTOM
    }

    private AdHelper() {
    }
}
