/*
 * Replaces ShadowActivity's handling of managed dialogs with the platform's own: each dialog
 * method is forwarded, through Robolectric's reflector, to Activity's real method body on the real
 * activity, so tests see dialogs created, reused, dismissed and removed as on a device.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Lets the platform's own managed dialogs run (Activity.showDialog and friends) instead of
 * ShadowActivity's stand-in, which prepares a dialog only once, never dismisses on removeDialog
 * and keeps nothing across recreation, unlike a device.
 */
@Implements(Activity.class)
public class ManagedDialogsShadowActivity extends ShadowActivity {
    /**
     * The activity this shadow stands behind, injected by Robolectric.
     */
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformDialogs.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(PlatformDialogs.class, realActivity).showDialog(id);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(PlatformDialogs.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(PlatformDialogs.class, realActivity).removeDialog(id);
    }

    /**
     * direct = true calls Activity's original bodies rather than the shadowed methods; without it
     * each forward would land back in this shadow and recurse.
     */
    @ForType(value = Activity.class, direct = true)
    interface PlatformDialogs {
        boolean showDialog(int id, Bundle args);

        void showDialog(int id);

        void dismissDialog(int id);

        void removeDialog(int id);
    }
}
