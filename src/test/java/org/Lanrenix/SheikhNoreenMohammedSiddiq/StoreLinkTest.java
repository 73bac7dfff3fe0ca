package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.Lanrenix.SheikhNoreenMohammedSiddiq.DashboardActivityTest.card;
import static org.Lanrenix.SheikhNoreenMohammedSiddiq.DashboardActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * Card positions in the launcher, confirmed by the title checks at the start of each test.
     */
    private static final int RATE_APP = 2;
    private static final int MORE_APPS = 3;

    /** Taps card position on the launcher and returns the activity it started. */
    private Intent tap(DashboardActivity activity, int position) {
        // getNextStartedActivity pops the intent the click recorded; the second call being null
        // shows the click started only one.
        card(activity, position).itemRoot.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by card " + position, started);
        assertNull(shadowOf(activity).getNextStartedActivity());
        return started;
    }

    /** Makes an installed store app take market:// links. */
    private void installMarketApp(DashboardActivity activity) {
        // A store activity with a VIEW filter for the market scheme in the DEFAULT category, which
        // implicit startActivity intents carry, so a market: link now resolves to it.
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);
    }

    @Test
    public void rateThisAppOpensTheMarketOrElseTheWebPage() {
        DashboardActivity activity = launch();
        assertEquals("Rate this app", card(activity, RATE_APP).getItem().getTitle());

        // Nothing handles market: yet, so the card falls back to the web details page for the
        // app's package.
        Intent web = tap(activity, RATE_APP);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=org.Lanrenix.SheikhNoreenMohammedSiddiq"),
                web.getData());

        installMarketApp(activity);
        Intent market = tap(activity, RATE_APP);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=org.Lanrenix.SheikhNoreenMohammedSiddiq"), market.getData());
        // Started from an activity, the market intent carries no FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void moreAppsOpensTheDeveloperPageInTheMarketOrElseOnTheWeb() {
        DashboardActivity activity = launch();
        assertEquals("More apps", card(activity, MORE_APPS).getItem().getTitle());

        // The web fallback names the developer, not a package id.
        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=Lanrenix"),
                tap(activity, MORE_APPS).getData());

        installMarketApp(activity);
        assertEquals(Uri.parse("market://developer?id=Lanrenix"), tap(activity, MORE_APPS).getData());
    }
}
