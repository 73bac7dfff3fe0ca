package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;

/**
 * One full-screen (interstitial) ad network. Subclasses also declare static
 * initializeSDK(Context), initializeSDK(Context, String) and
 * setPersonalizedAdsConsent(Context, boolean), which AdManager calls on the concrete class.
 */
public abstract class InterstitialHelperBase {

    /** When the caller's Runnable runs, relative to the ad. */
    protected enum RunnableTiming {
        /** Run it, then show the ad. */
        BEFORE_SHOWING,
        /** Show the ad, then run it at once. */
        AFTER_SHOWING,
        /** The subclass calls runPendingRunnable() itself, for instance when its ad closes. */
        HANDLED_BY_SUBCLASS
    }

    private Runnable mPendingRunnable;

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

    /**
     * Shows an ad and runs runnable at this network's timing. Returns false, with runnable not
     * run, when no ad is enabled, loaded or shown.
     */
    boolean showAndRun(Activity activity, Runnable runnable) {
        if (!shouldShowAds() || !isReadyToShowInterstitial(activity)) {
            return false;
        }
        RunnableTiming timing = getRunnableTiming();
        if (timing == RunnableTiming.BEFORE_SHOWING) {
            runnable.run();
            showInterstitial(activity);
            return true;
        }
        mPendingRunnable = runnable;
        if (!showInterstitial(activity)) {
            mPendingRunnable = null;
            return false;
        }
        if (timing == RunnableTiming.AFTER_SHOWING) {
            runPendingRunnable();
        }
        return true;
    }

    /** Runs the Runnable held since showAndRun, once. */
    protected void runPendingRunnable() {
        Runnable runnable = mPendingRunnable;
        mPendingRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
