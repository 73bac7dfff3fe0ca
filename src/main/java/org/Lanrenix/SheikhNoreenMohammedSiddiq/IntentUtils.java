package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * Opens store pages. This build targets Google Play: the Amazon and Samsung targets are off.
 */
public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    /** Store targets of this build (build-time constants). */
    private static final boolean TARGET_AMAZON = false;
    private static final boolean TARGET_SAMSUNG = false;

    private static final String DETAILS_ID = "details?id=";

    private IntentUtils() {
    }

    public static boolean shoudTargetAmazon() {
        return TARGET_AMAZON;
    }

    public static boolean shoudTargetSamsung() {
        return TARGET_SAMSUNG;
    }

    /**
     * Turns a Play sub-link ("details?id=PKG") into the part after "amzn://apps/" ("android?p=PKG").
     * Never null: "" when the sub-link names no app.
     */
    public static String convertGoogleMarketUriToAmazonSubLink(String googleSubLink) {
        String packageName = packageOf(googleSubLink);
        return packageName.length() > 0 ? "android?p=" + packageName : "";
    }

    /**
     * Turns a Play sub-link ("details?id=PKG") into a Samsung store deep link; null when the
     * sub-link names no app.
     */
    public static String convertGoogleMarketUriToSamsungDeepLink(Context context, String googleSubLink) {
        String packageName = packageOf(googleSubLink);
        return packageName.length() > 0 ? "samsungapps://ProductDetail/" + packageName : null;
    }

    /**
     * Views uri; when no installed app takes it, views fallbackUrl (the store's web page) instead.
     */
    public static void invokeMarket(Context context, String uri, String fallbackUrl) {
        Intent intent = viewIntent(context, uri);
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No market app for " + uri);
        }
        try {
            context.startActivity(viewIntent(context, fallbackUrl));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + fallbackUrl);
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The package named by a "details?id=PKG[&...]" sub-link, or "". */
    private static String packageOf(String googleSubLink) {
        if (googleSubLink == null || !googleSubLink.startsWith(DETAILS_ID)) {
            return "";
        }
        String packageName = googleSubLink.substring(DETAILS_ID.length());
        int end = packageName.indexOf('&');
        return end >= 0 ? packageName.substring(0, end) : packageName;
    }
}
