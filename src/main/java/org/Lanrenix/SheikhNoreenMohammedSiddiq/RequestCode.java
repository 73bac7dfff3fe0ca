/*
 * Gives out increasing int codes from one shared atomic counter: the first call returns 1000, the
 * next 1001.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one on every call, so that two pending
 * intents never replace each other.
 */
public final class RequestCode {
    /**
     * Starts above the small fixed codes the screens use for permissions and activity results.
     */
    private static final AtomicInteger sNext = new AtomicInteger(1000);

    private RequestCode() {
    }

    public static int getNext() {
        // Atomic, so calls from different threads never get the same code.
        return sNext.getAndIncrement();
    }
}
