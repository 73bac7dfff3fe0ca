package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    private static final int RATE_APP = 2;
    private static final int MORE_APPS = 3;

    private DashboardActivity launch() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps card position on the launcher and returns the activity it started. */
    private Intent tap(DashboardActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        ItemViewHolder holder = (ItemViewHolder) recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("card " + position, holder);
        holder.getBinding().itemRoot.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by card " + position, started);
        assertNull(shadowOf(activity).getNextStartedActivity());
        return started;
    }

    /** Makes an installed store app take market:// links. */
    private void installMarketApp(DashboardActivity activity) {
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
        assertEquals("Rate this app", activity.getItems().get(RATE_APP).getTitle());

        Intent web = tap(activity, RATE_APP);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=org.Lanrenix.SheikhNoreenMohammedSiddiq"),
                web.getData());

        installMarketApp(activity);
        Intent market = tap(activity, RATE_APP);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=org.Lanrenix.SheikhNoreenMohammedSiddiq"), market.getData());
        assertEquals(0, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void moreAppsOpensTheDeveloperPageInTheMarketOrElseOnTheWeb() {
        DashboardActivity activity = launch();
        assertEquals("More apps", activity.getItems().get(MORE_APPS).getTitle());

        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=Lanrenix"),
                tap(activity, MORE_APPS).getData());

        installMarketApp(activity);
        assertEquals(Uri.parse("market://developer?id=Lanrenix"), tap(activity, MORE_APPS).getData());
    }

    @Test
    public void showInterstitialAndRunStartsTheActivityAtOnce() {
        DashboardActivity activity = launch();
        Intent next = new Intent(activity, DashboardActivity.class);

        AdManager.showInterstitialAndRun(activity, new ActivityLauncher(activity, next));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName(activity, DashboardActivity.class), started.getComponent());
    }
}
