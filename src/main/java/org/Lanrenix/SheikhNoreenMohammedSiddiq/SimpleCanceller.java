/*
 * A one-way cancel flag shared between threads: after cancel sets it, isCancelled returns true for
 * good, and volatile makes the write visible to the reading thread.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * A Cancellable that stays cancelled once cancel() is called. Safe to raise on the main thread and
 * poll on a worker thread.
 */
public class SimpleCanceller implements Cancellable {
    private volatile boolean mCancelled;

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }
}
