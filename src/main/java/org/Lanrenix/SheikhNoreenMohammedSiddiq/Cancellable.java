/*
 * cancel() raises the flag; the working thread polls isCancelled() and stops.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * A flag one thread raises to ask work running on another thread to stop early.
 */
public interface Cancellable {
    boolean isCancelled();

    void cancel();
}
