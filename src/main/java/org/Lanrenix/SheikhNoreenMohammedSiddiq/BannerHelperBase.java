package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the banner ad networks' common base (the ad networks are not rebuilt): one banner
 * ad network. Subclasses also declare static initializeSDK(Context),
 * initializeSDK(Context, String) and setPersonalizedAdsConsent(Context, boolean), which AdManager
 * calls on the concrete class.
 */
public abstract class BannerHelperBase {

    /** Layout resource of the network's ad view. */
    protected abstract int getAdResourceID();

    /** Id of the ViewStub the ad view is inflated into. */
    protected abstract int getAdStubID();

    /** Creates the container view of the ad; may be null. */
    public abstract View getAdViewHolder(LayoutInflater inflater);

    /** Sets up the network's ad view inside adContainerView; returns success. */
    protected abstract boolean initializeAdView(Activity activity, View adContainerView);

    /** Puts a banner into adViewholder, entering as dir says; returns whether one was inserted. */
    public abstract boolean insertAd(Activity activity, ViewGroup adViewholder, AdHelper.SlideDirection dir);

    /** Whether this network is enabled and may show ads. */
    protected abstract boolean shouldShowAds();

    /** Inflates the ad into the activity's stub (getAdStubID()); returns success. */
    public abstract boolean showAdInViewStub(Activity activity);
}
