/*
 * Hands clients in the same process the service object itself instead of an IPC interface;
 * getService returns null once the service has been garbage-collected, so callers check its
 * result.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a service hands to clients in the same process, giving them the service itself. The
 * service is held weakly, so a binder kept by a client does not keep a destroyed service alive.
 */
public class LocalBinder<S> extends Binder {
    private final WeakReference<S> mService;

    public LocalBinder(S service) {
        mService = new WeakReference<S>(service);
    }

    public S getService() {
        return mService.get();
    }
}
