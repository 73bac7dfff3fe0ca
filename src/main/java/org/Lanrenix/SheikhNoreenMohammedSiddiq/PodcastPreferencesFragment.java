/*
 * The podcast settings screen. onCreatePreferences loads the preference tree from XML and wires
 * the delete item to deleteDownloadedFiles. That method lists the plain files in the folder from
 * getAudioCacheFolder and hands the paths to DeleteFileTask, which reports back with a toast.
 * Play-mode storage is done by the preference XML, not by code here.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The podcast settings: the default play mode (a PlayMode name under DEFAULT_PLAY_MODE in the
 * default shared preferences) and an item that deletes the downloaded episode files, those in the
 * folder the screen's AUDIO_CACHE_FOLDER extra names, else in the cache's own folder.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat {
    private static final String TAG = "PodcastPreferencesFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference keys used below must exist in this XML, or findPreference returns null.
        addPreferencesFromResource(R.xml.podcast_preferences);

        // Null when the XML has no item with this key; the screen then works with no delete
        // action.
        Preference delete = findPreference(PodcastPreferences.DELETE_DOWNLOADED_FILES);
        if (delete != null) {
            delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    deleteDownloadedFiles();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * The folder the screen was given, else the one the cache downloads to.
     */
    String getAudioCacheFolder() {
        // The fragment may be detached, in which case there is no activity, and the default cache
        // folder is used.
        Activity activity = getActivity();
        String folder = null;
        if (activity != null && activity.getIntent() != null)
            folder = activity.getIntent().getStringExtra(PodcastPreferences.AUDIO_CACHE_FOLDER);
        if (folder == null || folder.length() == 0)
            folder = AudioCacheMap.getDefaultCacheFolder();
        return folder;
    }

    private void deleteDownloadedFiles() {
        // The application context is kept for the toast because it outlives the fragment, whose
        // activity may be gone when the task finishes.
        final Context appContext = getActivity() != null ? getActivity().getApplicationContext() : null;
        if (appContext == null)
            return;

        List<String> paths = new ArrayList<>();
        // listFiles gives null when the folder does not exist or cannot be read; no paths are
        // collected then.
        File[] files = new File(getAudioCacheFolder()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are collected; subfolders and their contents are left as they
                // are.
                if (file.isFile())
                    paths.add(file.getAbsolutePath());
            }
        }

        // The paths are collected on the calling thread and then passed to DeleteFileTask. The
        // array may be empty.
        new DeleteFileTask(new DeleteFileTask.OnCompletedListener() {
            @Override
            public void onCompleted(boolean success) {
                Toast.makeText(appContext, success ? R.string.pref_downloaded_files_deleted
                        : R.string.pref_unable_to_delete_downloaded_files, Toast.LENGTH_SHORT).show();
            }
        }).execute(paths.toArray(new String[0]));
    }
}
