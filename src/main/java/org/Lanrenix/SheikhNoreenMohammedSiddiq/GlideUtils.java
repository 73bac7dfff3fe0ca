package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;

import com.bumptech.glide.g.a_2;
import com.bumptech.glide.g.b;
import com.bumptech.glide.load.c_2;

public final class GlideUtils {
    /**
     * Signatures for resource loads are derived from the context. Signatures for URL loads take no
     * input.
     */
    public static c_2 getSignatureForImageLoadFromResource(Context context) {
        return a_2.a(context);
    }

    public static c_2 getSignatureForImageLoadFromUrl() {
        return b.a();
    }
}
