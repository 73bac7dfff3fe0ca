/*
 * A mutable box around one Glide Request that several targets can share, so a new load through any
 * of them can find the request that came before it.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import com.bumptech.glide.request.Request;

/**
 * Holds one Glide request for the targets that share it, so a new load through any of them
 * replaces the load before it.
 */
public class RequestHolder {
    /**
     * Null until the first setRequest; nothing here clears or cancels it.
     */
    private Request mRequest;

    public Request getRequest() {
        return mRequest;
    }

    public void setRequest(Request request) {
        mRequest = request;
    }
}
