package com.welderio.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welderio.ThemableActivity;
import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.utils.ClipBoard;
import com.welderio.utils.SimpleUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Moves what ClipBoard holds into a destination folder.
 */
public class PasteTaskExecutor {

    private final Activity activity;
    private final String destDir;

    public PasteTaskExecutor(Activity activity, String destDir) {
        this.activity = activity;
        this.destDir = destDir;
    }

    /**
     * Empties ClipBoard and moves its paths off the UI thread. Then, on the UI thread, the current
     * fragment's onPasteFile gets each moved name and onPasted gets the destination folder.
     */
    public void start(Action1<String> onPasted) {
        new PasteTask(onPasted).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ClipBoard.take());
    }

    /**
     * A rename where it can; else a copy, then the source is deleted.
     */
    private static void move(File source, File target) throws IOException {
        if (source.renameTo(target)) {
            return;
        }
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Can't create " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    move(child, new File(target, child.getName()));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(source)) {
                SimpleUtils.copyToFile(in, target);
            }
        }
        if (!source.delete()) {
            throw new IOException("Can't delete " + source);
        }
    }

    private class PasteTask extends AsyncTask<String, Void, List<String>> {

        private final Action1<String> onPasted;

        PasteTask(Action1<String> onPasted) {
            this.onPasted = onPasted;
        }

        @Override
        protected List<String> doInBackground(String... paths) {
            List<String> moved = new ArrayList<>();
            for (String path : paths) {
                File source = new File(path);
                try {
                    move(source, new File(destDir, source.getName()));
                    moved.add(source.getName());
                } catch (IOException e) {
                    // Not handed on: what was not moved stays in its folder (a folder may have been moved in part).
                }
            }
            return moved;
        }

        @Override
        protected void onPostExecute(List<String> moved) {
            AbstractBrowserFragment fragment = ((ThemableActivity) activity).getCurrentFragment();
            for (String name : moved) {
                fragment.onPasteFile(name);
            }
            onPasted.call(destDir);
        }
    }
}
