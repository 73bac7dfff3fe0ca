/*
 * Opens a store page named by a string resource, picking Amazon, Samsung or Google Play through
 * IntentUtils checks. Each launch is recorded in Firebase and the other analytics trackers, and a
 * view is tracked at the end.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1605014920_5758471a3f {

	private static final String TAG = "Market";

	public void runIntent(final Context context) {
		String subLink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1605014920_5758471a3f_sublink);
		String uri;

		// The Amazon check runs first, so it wins if both store checks would pass.
		if (IntentUtils.shoudTargetAmazon()) {
			subLink = IntentUtils.convertGoogleMarketUriToAmazonSubLink(subLink);
			// An empty converted link means no Amazon equivalent; the user sees a toast and
			// nothing is launched.
			if (subLink.length() > 0) {
				uri = "amzn://apps/" + subLink;
				IntentUtils.invokeMarket(context, uri, "http://www.amazon.com/gp/mas/dl/" + subLink);
				AndromoFirebaseAnalytics.recordEvent("market_open", "amazon_uri", uri, null, null);
				AnalyticsUtils.trackUserEvent(TAG, uri, null, null);
				AnalyticsUtils.trackAndromoEvent(TAG, "Amazon", null, null);
				AnalyticsUtils.trackAppdEvent(TAG, "Amazon", null, null);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (IntentUtils.shoudTargetSamsung()) {
			subLink = IntentUtils.convertGoogleMarketUriToSamsungDeepLink(context, subLink);
			// A null or empty deep link is skipped with no toast, but the view tracking below
			// still runs.
			if (subLink != null && !subLink.equals("")) {
				// The deep link is passed as both the market URI and the web URL.
				IntentUtils.invokeMarket(context, subLink, subLink);
				AndromoFirebaseAnalytics.recordEvent("market_open", "samsung_uri", subLink, null, null);
				AnalyticsUtils.trackUserEvent(TAG, subLink, null, null);
				AnalyticsUtils.trackAndromoEvent(TAG, "Samsung Apps", null, null);
				AnalyticsUtils.trackAppdEvent(TAG, "Samsung Apps", null, null);
			}
		} else {
			uri = "market://" + subLink;
			String http = "http://";
			// The web URL depends on the sub-link prefix. "details?id=x" and "developer?" go under
			// the http store/apps path, "dev?id=1" under the https store/apps path, and anything
			// else, such as "search?q=x", under store/.
			if (subLink.startsWith("details?") || subLink.startsWith("developer?")) {
				http += "play.google.com/store/apps/";
			} else if (subLink.startsWith("dev?")) {
				http = "https://play.google.com/store/apps/";
			} else {
				http += "play.google.com/store/";
			}
			IntentUtils.invokeMarket(context, uri, http + subLink);
			AndromoFirebaseAnalytics.recordEvent("market_open", "gplay_uri", uri, null, null);
			AnalyticsUtils.trackUserEvent(TAG, uri, null, null);
			AnalyticsUtils.trackAndromoEvent(TAG, "Google Play", null, null);
			AnalyticsUtils.trackAppdEvent(TAG, "Google Play", null, null);
		}

		// Views are tracked on every branch, including a failed Amazon conversion.
		AnalyticsUtils.trackAndromoView(TAG);
		AnalyticsUtils.trackAppdView(TAG);
	}
}
