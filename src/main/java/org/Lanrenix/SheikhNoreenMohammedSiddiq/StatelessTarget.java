/*
 * Adapts a Glide Target so that it keeps no request of its own. getRequest and setRequest go
 * through the RequestHolder passed to the constructor, and the load and lifecycle callbacks do
 * nothing. Subclasses supply the remaining Target methods.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class StatelessTarget<Z> implements Target<Z> {

    private RequestHolder requestHolder;


    public StatelessTarget(RequestHolder requestHolder) {
        // The holder is stored as given. A null holder makes getRequest and setRequest throw
        // NullPointerException, and targets built with the same holder share one request.
        this.requestHolder = requestHolder;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {}

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {}

    @Override
    public void onLoadCleared(Drawable placeholder) {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public Request getRequest() {
        return requestHolder.getRequest();
    }

    @Override
    public void setRequest(Request request) {
        requestHolder.setRequest(request);
    }
}
