/*
 * The stages of loading, expanding and saving a playlist, with their success, error and cancelled
 * outcomes.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * The state of the playlist manager service. Values are stored and broadcast by name(), and read
 * back with valueOf, so the constant names must not change.
 */
public enum PlaylistManagerStatus {
    UNKNOWN,
    LOADING,
    EXPANDING,
    SAVING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDED,
    SAVED,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
}
