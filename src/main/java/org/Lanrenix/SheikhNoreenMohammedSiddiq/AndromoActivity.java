/*
 * Base activity that runs a fixed sequence through its lifecycle. onCreate asks the subclass for
 * its layout, optionally installs the toolbar, turns on Up and colours the status bar.
 * onPostCreate then passes the toolbar's colours to onToolbarSwatchReady. onStart, onResume and
 * onStop report to the analytics classes and AdManager. Subclasses steer this only by overriding
 * the protected predicates, which all default to false, so a plain subclass gets no toolbar, no Up
 * and no status-bar colour. mToolbar is the state that links onCreate to onPostCreate.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's content screens. onCreate lays out the screen through the setContentView()
 * hook and, when isToolbarEnabled(), makes the layout's R.id.toolbar the action bar, with Up back
 * to the launcher when isParentReachable(). It reports the screen to the analytics facade and
 * tells AdManager when the screen stops.
 *
 * Subclasses keep many private helpers of their own (getPreferences(), setStatusText(),
 * statusToast(), showMessageOKCancel(), ...), so this class declares no non-private method of
 * those names; the hooks subclasses override as protected stay protected here.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private static final String TAG = "AndromoActivity";

    /**
     * Set in onCreate only when the toolbar is enabled and present in the layout; while it is
     * null, onPostCreate skips the swatch callback.
     */
    private Toolbar mToolbar;

    /**
     * Decides whether a screen's parent, the launcher, can be reached from it: true when the
     * screen is one of the launcher's entries (AndromoActivity.getParentClassNamesArray()).
     */
    public static class ParentCheck {
        public ParentCheck() {
        }

        /**
         * @param themeName the launcher's design ("material" for the card dashboard); every
         *                  design of this app lists its entries the same way.
         */
        public boolean isParentReachable(Activity activity, String themeName) {
            // Any other Activity has no list, so it is never reported as reachable.
            if (activity instanceof AndromoActivity) {
                String[] parentClassNames = ((AndromoActivity) activity).getParentClassNamesArray();
                if (parentClassNames != null) {
                    String name = activity.getClass().getName();
                    // Exact full class-name match, the same rule as
                    // ActionBarUtils.getActivityIndexFromClassNamesArray.
                    for (String entry : parentClassNames) {
                        if (name.equals(entry)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Sets the screen's layout, e.g. setContentView(R.layout.x). Called from onCreate before the
     * toolbar is set up, so the layout is in place when the subclass's onCreate continues.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setContext(this);
        setContentView();
        if (isToolbarEnabled()) {
            // findViewById works only after setContentView() above. A layout without R.id.toolbar
            // leaves whatever action bar the theme provides.
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
        // Read after setSupportActionBar, so it is the installed toolbar when there is one,
        // otherwise the window's default action bar or null.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.getColor(this, R.attr.colorPrimaryDark));
        }
    }

    /**
     * The subclass's onCreate has finished here, so its views are ready for
     * onToolbarSwatchReady().
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToolbar != null) {
            Drawable background = mToolbar.getBackground();
            // Only a plain colour background yields a colour; a gradient, an image or no
            // background gives -1.
            int backgroundColor = background instanceof ColorDrawable
                    ? ((ColorDrawable) background).getColor() : -1;
            // The toolbar's own context carries its theme overlay (android:theme).
            onToolbarSwatchReady(backgroundColor, ThemeUtils.getTextColorPrimary(mToolbar.getContext()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is read at every start, so a title set later in onCreate is the one reported.
        AnalyticsUtils.activityStart(this, getActivityTitleForAnalytics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so coming back to the screen records a new view.
        AndromoFirebaseAnalytics.recordScreenView(this, getActivityTypeForAnalytics(),
                getActivityTitleForAnalytics());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // AdManager is told before the analytics stop; it acts only when this is the finishing
        // task root.
        AdManager.onActivityStopped(this);
        AnalyticsUtils.activityStop(this);
    }

    /**
     * Up returns to the parent declared in the manifest (the launcher); a detail screen, or one
     * without a parent, just closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here only when isParentReachable(); otherwise the item falls through to
        // the superclass like any other.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // NavUtils.getParentActivityIntent returns null when the manifest declares no parent,
            // and then the screen only finishes.
            Intent upIntent = isDetailActivity() ? null : NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // Back to the launcher's instance in this task, rather than a new one on top.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
            }
            // finish() runs in both cases, so this screen leaves the back stack; together with
            // CLEAR_TOP, screens between it and the launcher go as well.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the items every screen shares to a menu the subclass has inflated: the preferences
     * entry when showPreferences and the menu has none yet.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
        // The findItem check keeps a menu that already declares R.id.preferences from getting a
        // second entry.
        if (showPreferences && menu.findItem(R.id.preferences) == null) {
            menu.add(Menu.NONE, R.id.preferences, Menu.CATEGORY_SECONDARY, R.string.audio_menu_preferences);
        }
        // This is an overload, not an override, so the system never calls it; a subclass must call
        // it after inflating. Its result is the Activity's default onCreateOptionsMenu(menu).
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when ads may be loaded (again); subclasses put their banner in then. The base has
     * nothing to load.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Called once the toolbar's colours are known (after onCreate): its background colour, or -1
     * when it has none, and the colour of its title text.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int titleTextColor) {
    }

    protected void setToolbarTitle(int stringResId) {
        // setTitle updates the activity title that getActivityTitleForAnalytics reads; the action
        // bar title is set directly as well.
        setTitle(stringResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(stringResId);
        }
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Whether Up is shown; see ParentCheck.
     */
    protected boolean isParentReachable() {
        return false;
    }

    /**
     * The class names of the launcher's entries; null when the screen has no such parent.
     */
    public String[] getParentClassNamesArray() {
        return null;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Whether the status bar takes the theme's colorPrimaryDark (API 21 and up).
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        // Falls back to the simple class name when no title is set.
        return getTitle() != null ? getTitle().toString() : getClass().getSimpleName();
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }
}
