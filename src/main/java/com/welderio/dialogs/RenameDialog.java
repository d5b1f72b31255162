/*
 * Renames a file through the create dialog's flow. The path given to instantiate names the source,
 * its name fills the field and its parent is the folder the new name resolves in. make renames
 * instead of creating.
 */
package com.welderio.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;

import com.welderio.R;
import com.welderio.fragments.AbstractBrowserFragment;

import java.io.File;

/**
 * Asks for a new name, with the current one filled in, and renames the file in its folder.
 */
public class RenameDialog extends CreateFileDialog {

    private static final String EXTRA_PATH = "path";

    /**
     * The path goes into the arguments, so a recreated dialog still finds it.
     */
    public static DialogFragment instantiate(String path) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        dialog.setArguments(args);
        return dialog;
    }

    private File getSource() {
        return new File(getArguments().getString(EXTRA_PATH));
    }

    @Override
    protected int getTitle() {
        return R.string.rename;
    }

    @Override
    protected String getInitialName() {
        return getSource().getName();
    }

    @Override
    protected String getFolder() {
        return getSource().getParent();
    }

    @Override
    protected boolean make(File file) {
        // apply has already turned away an empty name or one in use, including the unchanged name.
        // A false result here shows the toast.
        return getSource().renameTo(file);
    }

    @Override
    protected void onMade(AbstractBrowserFragment fragment, String name) {
        fragment.onRenameFile(name);
    }
}
