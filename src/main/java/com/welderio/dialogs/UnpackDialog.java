/*
 * Confirms, then unpacks a zip archive off the UI thread. The archive path travels in the fragment
 * arguments. The yes button starts an UnpackTask: doInBackground extracts into a sibling folder
 * and returns that folder's name or null. onPostExecute, back on the UI thread, either toasts the
 * failure or passes the name to the current fragment's onExtractFile.
 */
package com.welderio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.welderio.R;
import com.welderio.ThemableActivity;
import com.welderio.utils.SimpleUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asks whether to unpack a .zip; yes extracts all its entries into a new folder beside it, named
 * after the archive without its extension.
 */
public class UnpackDialog extends DialogFragment {

    private static final String EXTRA_ARCHIVE = "archive";

    /**
     * @param paneId the pane the archive was tapped in; the result reaches the current fragment,
     *               which refreshes its panes itself
     */
    public static DialogFragment instantiate(File archive, int paneId) {
        UnpackDialog dialog = new UnpackDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_ARCHIVE, archive.getPath());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File archive = new File(getArguments().getString(EXTRA_ARCHIVE));
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.unpack, archive.getName()))
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        new UnpackTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, archive))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static class UnpackTask extends AsyncTask<File, Void, String> {

        private final Activity activity;

        UnpackTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * @return the new folder's name, or null when the archive could not be unpacked
         */
        @Override
        protected String doInBackground(File... archives) {
            String name = archives[0].getName();
            // The folder is the name up to its last dot: "photos.zip" gives "photos" beside the
            // archive.
            String folderName = name.substring(0, name.lastIndexOf('.'));
            File folder = new File(archives[0].getParentFile(), folderName);
            // An existing folder of that name is reused, and entries overwrite files of the same
            // name inside it.
            folder.mkdirs();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archives[0]))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    File target = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // A file entry may come without an entry for its folder, so each file
                        // makes its parent chain first.
                        target.getParentFile().mkdirs();
                        // ZipInputStream reads only to the end of the current entry, so copyToFile
                        // writes just this entry and leaves the stream open for getNextEntry.
                        SimpleUtils.copyToFile(zip, target);
                    }
                }
                return folderName;
            } catch (IOException e) {
                // Any IOException reports failure, even after some entries were written; those
                // files stay.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String folderName) {
            if (folderName == null) {
                Toast.makeText(activity, R.string.unpack_failed, Toast.LENGTH_SHORT).show();
            } else {
                ((ThemableActivity) activity).getCurrentFragment().onExtractFile(folderName);
            }
        }
    }
}
