/*
 * Sets a track as the default ringtone, notification or alarm sound, one intent at a time on the
 * IntentService worker thread. onHandleIntent checks the extras, then runs the steps in a fixed
 * order: copyToExternalStorage makes the file, insertIntoMediaStore registers it and returns its
 * content URI, and RingtoneManager takes that URI. Any IOException or RuntimeException along the
 * way ends in broadcastError. Toasts are posted to the main looper because the worker thread has
 * none. Each run ends with exactly one broadcast, RINGTONE_SET or ERROR, carrying the type.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it (an asset of the
 * playlist's folder, or a local file) to the matching public folder of external storage, adds
 * the copy to MediaStore flagged for that use, and sets it as the default with RingtoneManager.
 * The outcome is shown as a toast and broadcast through LocalBroadcastManager as RINGTONE_SET or
 * ERROR, with RINGTONE_TYPE.
 */
public class SetRingtoneService extends IntentService {
    private static final String TAG = "SetRingtoneService";

    /**
     * Extras the caller sets: the AudioItem to use, the asset folder its file lives in when it is
     * an asset, and the RingtoneManager type.
     */
    public static final String AUDIO_ITEM = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Local broadcast actions sent when the work is done; both carry RINGTONE_TYPE.
     */
    public static final String RINGTONE_SET = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // With no type given, the ringtone is set.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String typeName = getTypeName(type);
        // A type other than ringtone, notification or alarm has no name and is refused, as is an
        // item with no file.
        if (item == null || item.getFile() == null || typeName == null) {
            broadcastError(type);
            return;
        }
        try {
            File copy = copyToExternalStorage(item, folder, type);
            // The copy must exist before it is inserted, because MediaStore gets its path and
            // size.
            Uri uri = insertIntoMediaStore(item, copy, type);
            if (uri == null) {
                // A null URI is turned into an exception so it takes the same error path as a
                // failed copy.
                throw new IOException("MediaStore did not take " + copy);
            }
            // Needs the URI from MediaStore, so this must come after the insert.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

            Intent result = new Intent(RINGTONE_SET);
            result.putExtra(RINGTONE_TYPE, type);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            toast(getString(R.string.ringtone_set, typeName));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to set " + item.getFile() + " as " + typeName, e);
            broadcastError(type);
        }
    }

    /**
     * The copy keeps the track's file name, in Ringtones, Notifications or Alarms.
     */
    private File copyToExternalStorage(AudioItem item, String folder, int type) throws IOException {
        String file = item.getFile();
        String name = new File(file).getName();
        // The public folder for the type, from getDirectory, such as Ringtones for TYPE_RINGTONE.
        File dir = Environment.getExternalStoragePublicDirectory(getDirectory(type));
        // Fails only when the folder is missing and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // A file of the same name in that folder is overwritten by the copy.
        File copy = new File(dir, name);
        InputStream in;
        // Asset paths are relative to the playlist's folder, for example folder "sounds" and file
        // "bell.mp3" open "sounds/bell.mp3"; with no folder the file name is used as is.
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + file : file);
        } else {
            in = new FileInputStream(file);
        }
        // The nested finally blocks close both streams even when a read or write throws, and the
        // exception still reaches onHandleIntent.
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy;
    }

    private Uri insertIntoMediaStore(AudioItem item, File copy, int type) {
        String path = copy.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        String title = item.getTitle();
        // Items with no title are listed under the copy's file name.
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : copy.getName());
        values.put(MediaStore.MediaColumns.SIZE, copy.length());
        String extension = MimeTypeMap.getFileExtensionFromUrl(copy.getName());
        // The MIME type comes from the file extension; when no type is found, audio/mpeg is used.
        String mimeType = extension != null
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // Exactly one of the three use flags is true, and the copy is never listed as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // Picks the internal or external audio table according to where the path lies.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        // An earlier copy at the same path is replaced.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        return getContentResolver().insert(table, values);
    }

    private void broadcastError(int type) {
        Intent result = new Intent(ERROR);
        result.putExtra(RINGTONE_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        String typeName = getTypeName(type);
        // An unknown type has no name of its own and is shown with the generic ringtone name.
        toast(getString(R.string.unable_to_set_ringtone, typeName != null ? typeName : getString(R.string.ringtone)));
    }

    private void toast(final String text) {
        // Posted to the main looper, since Toast needs a looper and the IntentService worker
        // thread has none.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null for any other type; onHandleIntent uses that to refuse the intent.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                return null;
        }
    }

    /**
     * Unknown types fall through to Ringtones; onHandleIntent has already refused them before a
     * copy is made.
     */
    private static String getDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }
}
