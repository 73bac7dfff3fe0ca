/*
 * Defines what one full-screen ad network must provide: whether it may show ads, loading,
 * readiness, showing, hiding and destroying its ad, and when a caller's Runnable runs. The single
 * concrete method, showAndRun, asks these questions in a fixed order, so a subclass answers each
 * one on its own and the base decides whether an ad appears.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the interstitial ad networks' common base (the ad networks are not rebuilt): one
 * full-screen (interstitial) ad network. Subclasses also declare static
 * initializeSDK(Context), initializeSDK(Context, String) and
 * setPersonalizedAdsConsent(Context, boolean), which AdManager calls on the concrete class.
 */
public abstract class InterstitialHelperBase {

    /** When the caller's Runnable runs, relative to the ad. */
    protected enum RunnableTiming {
        /** The subclass handles it, for instance when its ad closes. */
        HANDLED_BY_SUBCLASS
    }

    /**
     * Tells callers when their Runnable is due; HANDLED_BY_SUBCLASS is the only value, so the
     * subclass always decides.
     */
    protected abstract RunnableTiming getRunnableTiming();

    /** Whether this network is enabled and may show ads. */
    protected abstract boolean shouldShowAds();

    /** Creates or loads the ad; returns success. */
    protected abstract boolean initializeInterstitial(Activity activity);

    /** Whether an ad is loaded. */
    protected abstract boolean isReadyToShowInterstitial(Context context);

    /** Shows the ad; returns whether it was shown. */
    protected abstract boolean showInterstitial(Activity activity);

    protected abstract void destroyInterstitial();

    protected abstract void hideInterstitial();

    /** Shows an ad when this network has one enabled and loaded; returns whether it was shown. */
    boolean showAndRun(Activity activity) {
        // The && chain stops at the first false: a disabled network is never asked whether it is
        // loaded, and showInterstitial runs only when both checks pass.
        return shouldShowAds() && isReadyToShowInterstitial(activity) && showInterstitial(activity);
    }
}
