/*
 * Two default ways to play an episode; renaming a constant breaks the values already stored by
 * name.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * How a podcast episode is played by default: streamed from its URL, or downloaded to the cache
 * first and played from there. Stored in the preferences by name().
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
