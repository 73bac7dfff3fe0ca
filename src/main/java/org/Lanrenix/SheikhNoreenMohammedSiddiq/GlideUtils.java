/*
 * Supplies Glide cache signatures. Images from app resources are keyed to the app's version, so an
 * app update invalidates them, while URL loads add no signature beyond the URL itself.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.EmptySignature;

public final class GlideUtils {
    public static Key getSignatureForImageLoadFromResource(Context context) {
        return ApplicationVersionSignature.obtain(context);
    }

    public static Key getSignatureForImageLoadFromUrl() {
        return EmptySignature.obtain();
    }
}
