package com.welderio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.welderio.R;
import com.welderio.ThemableActivity;
import com.welderio.fragments.AbstractBrowserFragment;

import java.io.File;
import java.io.IOException;

/**
 * Asks for a name and creates an empty file of that name in the current folder. A name that is empty
 * or in use makes nothing and a toast says so. The folder and rename dialogs change what is made.
 */
public class CreateFileDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameField = new EditText(getActivity());
        nameField.setSingleLine();
        nameField.setText(getInitialName());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> apply(nameField.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void apply(String name) {
        File file = new File(getFolder(), name);
        boolean made;
        try {
            made = !name.isEmpty() && !file.exists() && make(file);
        } catch (IOException e) {
            made = false;
        }
        if (made) {
            onMade(((ThemableActivity) getActivity()).getCurrentFragment(), name);
        } else {
            Toast.makeText(getActivity(), R.string.name_not_usable, Toast.LENGTH_SHORT).show();
        }
    }

    protected int getTitle() {
        return R.string.create_file;
    }

    protected String getInitialName() {
        return "";
    }

    protected String getFolder() {
        return AbstractBrowserFragment.currentPath[0];
    }

    protected boolean make(File file) throws IOException {
        return file.createNewFile();
    }

    protected void onMade(AbstractBrowserFragment fragment, String name) {
        fragment.onCreateFile(name);
    }
}
