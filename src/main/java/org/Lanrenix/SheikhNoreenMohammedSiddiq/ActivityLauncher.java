/*
 * Holds an activity and an intent so that starting the activity can be passed around as a Runnable
 * and done later; each run() starts it again.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity when run, for instance after an interstitial ad (AdManager.showInterstitialAndRun).
 */
public class ActivityLauncher implements Runnable {
    private final Activity mActivity;
    private final Intent mIntent;

    public ActivityLauncher(Activity activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    @Override
    public void run() {
        mActivity.startActivity(mIntent);
    }
}
