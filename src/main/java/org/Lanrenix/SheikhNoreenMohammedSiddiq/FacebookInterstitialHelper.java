/*
 * Fulfils the InterstitialHelperBase contract with methods that do no work. Every boolean method
 * returns false and every void method returns at once, so callers see an ad SDK that never
 * initializes, never becomes ready and never shows an interstitial.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;

@SuppressWarnings("unused")
public class FacebookInterstitialHelper extends InterstitialHelperBase {
    protected static final boolean AUDIO_INCLUDED = true;
    private static final String TAG = "InterstitialHelperBaseBlank";

    /**
     * The app id argument is ignored, and no instance state is kept.
     */
    public FacebookInterstitialHelper(String FacebookAppId) { }
    public static boolean initializeSDK(Context context) { return false; }
    public static boolean initializeSDK(Context context, String FacebookAppId) { return false; }
    public static void setPersonalizedAdsConsent(Context context, boolean consent) { }

    @Override
    protected RunnableTiming getRunnableTiming() { return RunnableTiming.HANDLED_BY_SUBCLASS; }
    @Override
    protected boolean shouldShowAds() { return false; }
    @Override
    protected boolean initializeInterstitial(Activity currentActivity) { return false; }
    @Override
    protected boolean isReadyToShowInterstitial(Context context) { return false; }
    @Override
    protected boolean showInterstitial(Activity currentActivity) { return false; }
    @Override
    protected void destroyInterstitial() { }
    @Override
    protected void hideInterstitial() { }
}
