/*
 * Deletes paths on a background thread, then reports their names to the current fragment on the UI
 * thread once all are done.
 */
package com.welderio.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welderio.ThemableActivity;
import com.welderio.fragments.AbstractBrowserFragment;

import java.io.File;

/**
 * Deletes the given paths, folders with all they hold, off the UI thread, then hands each name to the
 * current fragment's onDeleteFile.
 */
public class DeleteTask extends AsyncTask<String, Void, String[]> {

    private final Activity activity;

    public DeleteTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(String... paths) {
        for (String path : paths) {
            delete(new File(path));
        }
        // Every path is returned, whether or not its deletion succeeded.
        return paths;
    }

    @Override
    protected void onPostExecute(String[] paths) {
        AbstractBrowserFragment fragment = ((ThemableActivity) activity).getCurrentFragment();
        for (String path : paths) {
            fragment.onDeleteFile(new File(path).getName());
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder. Children go first because
        // File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
