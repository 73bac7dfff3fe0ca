/*
 * Meets the BannerHelperBase contract without showing any ad. The constructor ignores its ad ID,
 * every override returns false, 0 or null, and the static SDK and consent methods do nothing. To
 * callers, initialization always reports failure and no banner view is ever produced.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StartAppHelper extends BannerHelperBase {

    private static final String TAG = "BannerHelperBaseBlank";

    /**
     * The ad ID is discarded and no fields are set, so every instance behaves the same.
     */
    public StartAppHelper(String adID) {

    }

    public static boolean initializeSDK(Context context) {
        // Both initializeSDK overloads report false without using the context or the application
        // ID.
        return false;
    }

    public static boolean initializeSDK(Context context, String applicationID) {
        return false;
    }

    public static void setPersonalizedAdsConsent(Context context, boolean consent) {

    }

    @Override
    protected int getAdResourceID() {
        return 0;
    }

    @Override
    protected int getAdStubID() {
        return 0;
    }

    @Override
    public View getAdViewHolder(LayoutInflater inflater) {
        // Returns null rather than an inflated holder view. insertAd and showAdInViewStub likewise
        // report false for any activity.
        return null;
    }

    @Override
    protected boolean initializeAdView(Activity activity, View adContainerView) {
        return false;
    }

    @Override
    public boolean insertAd(Activity activity, ViewGroup adViewholder, AdHelper.SlideDirection dir) {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    public boolean showAdInViewStub(Activity activity) {
        return false;
    }
}
