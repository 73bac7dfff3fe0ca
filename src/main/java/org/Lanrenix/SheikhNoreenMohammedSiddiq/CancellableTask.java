package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * A background task that can be cancelled. The signature is that of AsyncTask's cancel, so an
 * AsyncTask subclass implements this interface without further code.
 */
public interface CancellableTask {

    /**
     * Attempts to cancel the task; a cancelled task delivers no result.
     *
     * @param mayInterruptIfRunning true if the thread running the task may be interrupted
     * @return false if the task could not be cancelled, typically because it already completed
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
