/*
 * Holds nested types shared by the ad code, SlideDirection only; the private constructor prevents
 * instances.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Stand-in for the ad networks' shared helper types (the ad networks are not rebuilt).
 */
public final class AdHelper {

    /** How a banner enters its container: at once, or sliding in from the bottom. */
    public enum SlideDirection {
        NONE,
        FROM_BOTTOM
    }

    private AdHelper() {
    }
}
