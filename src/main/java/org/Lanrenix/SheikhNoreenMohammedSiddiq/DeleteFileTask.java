/*
 * Paths come in through execute and are deleted in doInBackground; the combined result reaches the
 * listener in onPostExecute on the main thread.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths on a background thread and reports on the main thread
 * whether all of them are gone.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

    public interface OnCompletedListener {
        void onCompleted(boolean success);
    }

    private final OnCompletedListener mListener;

    public DeleteFileTask(OnCompletedListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        if (paths != null) {
            for (String path : paths) {
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    // A file that is already gone counts as success; only a failed delete of an
                    // existing file clears the flag, so the paths (missing, undeletable) give
                    // false.
                    if (file.exists() && !file.delete())
                        success = false;
                }
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // With a null listener the result is simply dropped.
        if (mListener != null)
            mListener.onCompleted(success != null && success);
    }
}
