/*
 * Runs the shared screen tests of AudioPlayerScreenJobs against the first audio player activity,
 * whose overrides supply its launcher card, title, asset folder and playlist. It then covers a
 * launch intent that chooses a track, and the permission flow behind the context-menu items that
 * set a track as a default sound. That flow asks for write-settings first, by an explanation
 * dialog and then the system settings screen, then for storage, and only then runs the service
 * that writes the sound.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The first audio player screen ("Audio 1"): its jobs (AudioPlayerScreenJobs), then the branches
 * of the permission flow for setting a sound.
 */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer1ScreenTest extends AudioPlayerScreenJobs {
    @Override protected Class<? extends Activity> screen() { return Audioplayer_1605004423_54dade6abc.class; }
    @Override protected int card() { return 0; }
    @Override protected String title() { return "Audio 1"; }
    @Override protected String folder() { return "Audioplayer_1605004423_54dade6abc/playlist_1"; }
    /**
     * Files and titles are in playlist order: index i of one names the same track as index i of
     * the other.
     */
    @Override protected String[] files() { return new String[]{"low_tone.mp3", "middle_tone.mp3", "high_tone.mp3"}; }
    @Override protected String[] titles() { return new String[]{"Low Tone", "Middle Tone", "High Tone"}; }

    @Test
    public void launchExtraTrackIndexPlaysThatTrack() {
        // A TRACK_INDEX extra on the launch intent plays that track at once, and its row is marked
        // as current.
        controller = Robolectric.buildActivity(screen(), new Intent(app, screen()).putExtra("TRACK_INDEX", 2)).setup();
        settle();
        assertEquals(files()[2], service.getCurrentItem().getFile());
        assertTrue(service.isPlaying());
        assertTrue(marked(controller.get(), 2));
    }

    @Test
    public void withoutPermissionsTheScreenAsksFirstThenSetsTheAlarm() throws Exception {
        Activity screen = openFromLauncher();
        contextMenu(screen, 0, R.string.audio_context_menu_alarm_sound);

        // Write settings: the explanation, then the system settings screen for this app.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system write-settings screen for this package, for a
        // result.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // The grant is made before the result arrives, so whatever the screen checks on return
        // finds it, as on a device where the user allowed it.
        allowWriteSettings(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        settle();

        // Storage: the permission dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granted in the shadow application as well, so later permission checks agree with the
        // result array handed to the screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        runSetRingtoneService();
        assertDefaultSound(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, 0);
    }

    @Test
    public void storageRationaleShownBeforeTheRequest() {
        allowWriteSettings(true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity screen = openFromLauncher();
        contextMenu(screen, 1, R.string.audio_context_menu_ringtone);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting it sends the storage request with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void refusalsLeaveTheDefaultSoundsAsTheyWere() {
        Activity screen = openFromLauncher();
        // No write-settings permission: the user declines the explanation.
        contextMenu(screen, 0, R.string.audio_context_menu_ringtone);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the write-settings explanation opens no settings screen.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // The settings screen comes back without the permission.
        contextMenu(screen, 0, R.string.audio_context_menu_ringtone);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled settings result without the permission ends the flow before storage is asked
        // for.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // Storage permission denied.
        allowWriteSettings(true);
        // Write-settings is now allowed and no rationale is wanted, so the storage request comes
        // straight away.
        contextMenu(screen, 0, R.string.audio_context_menu_ringtone);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        runSetRingtoneService();
        // A denied storage request leaves the media store untouched and no default ringtone set.
        assertTrue(mediaStore.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
