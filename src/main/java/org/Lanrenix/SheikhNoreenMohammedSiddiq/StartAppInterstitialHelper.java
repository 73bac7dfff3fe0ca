/*
 * Fills the InterstitialHelperBase contract without any interstitial. Initialization, readiness
 * and showing all return false, and destroy, hide and the consent setter have empty bodies. The
 * one non-trivial answer is getRunnableTiming, which reports HANDLED_BY_SUBCLASS to the base
 * class.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;

public class StartAppInterstitialHelper extends InterstitialHelperBase {

    protected static final boolean AUDIO_INCLUDED = true;
    private static final String TAG = "InterstitialHelperBaseBlank";

    /**
     * The startapp ID argument is discarded, and no state is kept.
     */
    public StartAppInterstitialHelper(String startappId) {
    }

    static public boolean initializeSDK(Context context) {
        // Both initializeSDK overloads report false without using their arguments.
        return false;
    }
    static public boolean initializeSDK(Context context, String applicationID) {
        return false;
    }

    public static void setPersonalizedAdsConsent(Context context, boolean consent){

    }

    @Override
    protected void destroyInterstitial() {

    }

    @Override
    protected RunnableTiming getRunnableTiming() {
        return RunnableTiming.HANDLED_BY_SUBCLASS;
    }

    @Override
    protected void hideInterstitial() {

    }

    @Override
    protected boolean initializeInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected boolean isReadyToShowInterstitial(Context context) {
        // Reports not ready for any context, so showInterstitial's false result is never preceded
        // by a ready state.
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return false;
    }
}
