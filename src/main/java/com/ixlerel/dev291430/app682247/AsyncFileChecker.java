package com.ixlerel.dev291430.app682247;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and tells the callback on the main thread
 * whether it was deleted.
 */
public class AsyncFileChecker extends AsyncTask<String, Void, Boolean> {

    public interface FileCheckCallback {
        /**
         * @param deleted true when the file was deleted
         */
        void onFileChecked(boolean deleted);
    }

    private final FileCheckCallback callback;

    public AsyncFileChecker(FileCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onFileChecked(deleted);
    }
}
