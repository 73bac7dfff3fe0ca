/*
 * Keeps two static lists of ad helpers, built on the first ad call, and tries them in list order.
 * A banner goes to the first helper that wants to show ads and manages to insert one. An
 * interstitial goes to the first helper whose showAndRun returns true. The lists stay null until
 * initialize runs, which is why areInterstitialAdsEnabled and onActivityStopped check for null
 * rather than initializing. initialize and those two methods synchronize on the class.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's ad manager (the ad networks are not rebuilt). It sets up the ad helpers
 * on first use and asks them in turn. The helpers of this build are blank: they never initialize
 * nor offer an ad, so banner slots stay empty and showInterstitialAndRun runs its Runnable at once.
 */
public final class AdManager {
    private static final String TAG = "AdManager";

    /** No ad network account is configured in this build. */
    private static final String NO_AD_ID = "";

    /**
     * Null until the first initialize. Both lists are set in the same call, so a non-null banner
     * list means the interstitial list exists too.
     */
    private static List<BannerHelperBase> sBannerHelpers;
    private static List<InterstitialHelperBase> sInterstitialHelpers;

    private AdManager() {
    }

    /** Creates the helpers and initializes their SDKs, once. */
    private static synchronized void initialize(Context context) {
        // Only the banner list is checked as the sign that initialization has finished.
        if (sBannerHelpers != null) {
            return;
        }
        // The application context is handed to the SDK initializers, so none of them receives the
        // short-lived activity.
        Context appContext = context.getApplicationContext();
        sBannerHelpers = new ArrayList<>();
        sInterstitialHelpers = new ArrayList<>();

        // List order is priority order: the loops below try helpers from the front.
        sBannerHelpers.add(new StartAppHelper(NO_AD_ID));
        logInit("StartAppHelper", StartAppHelper.initializeSDK(appContext));
        sBannerHelpers.add(new StaticAdHelper(0, NO_AD_ID));
        logInit("StaticAdHelper", StaticAdHelper.initializeSDK(appContext));

        sInterstitialHelpers.add(new FacebookInterstitialHelper(NO_AD_ID));
        logInit("FacebookInterstitialHelper", FacebookInterstitialHelper.initializeSDK(appContext));
        sInterstitialHelpers.add(new StartAppInterstitialHelper(NO_AD_ID));
        logInit("StartAppInterstitialHelper", StartAppInterstitialHelper.initializeSDK(appContext));
    }

    private static void logInit(String helper, boolean initialized) {
        Log.d(TAG, helper + (initialized ? " initialized" : " not initialized"));
    }

    /**
     * Puts a banner from the first helper that has one into container; otherwise container stays
     * empty. With slideIn the banner slides up into place.
     */
    public static void insertBannerAd(Activity activity, LinearLayout container, boolean slideIn) {
        initialize(activity);
        AdHelper.SlideDirection dir = slideIn ? AdHelper.SlideDirection.FROM_BOTTOM : AdHelper.SlideDirection.NONE;
        for (BannerHelperBase helper : sBannerHelpers) {
            if (helper.shouldShowAds() && helper.insertAd(activity, container, dir)) {
                return;
            }
        }
    }

    /**
     * Shows an interstitial from the first helper that has one ready; with no ad shown, runs
     * runnable at once.
     */
    public static void showInterstitialAndRun(Activity activity, Runnable runnable) {
        initialize(activity);
        for (InterstitialHelperBase helper : sInterstitialHelpers) {
            // runnable runs here only when no helper reports true; showAndRun is not given the
            // runnable.
            if (helper.showAndRun(activity)) {
                return;
            }
        }
        runnable.run();
    }

    /** Whether any helper may show interstitials; false before the first ad call. */
    public static synchronized boolean areInterstitialAdsEnabled() {
        if (sInterstitialHelpers == null) {
            return false;
        }
        for (InterstitialHelperBase helper : sInterstitialHelpers) {
            if (helper.shouldShowAds()) {
                return true;
            }
        }
        return false;
    }

    /** Releases the interstitials when the app's last activity (its task root) is finishing. */
    public static synchronized void onActivityStopped(Activity activity) {
        // Only a finishing task root releases the interstitials. Stopping any other screen, or a
        // root that is merely being recreated, leaves them in place.
        if (sInterstitialHelpers == null || !activity.isFinishing() || !activity.isTaskRoot()) {
            return;
        }
        for (InterstitialHelperBase helper : sInterstitialHelpers) {
            helper.destroyInterstitial();
        }
    }
}
