package com.welderio.dialogs;

import com.welderio.R;

import java.io.File;

/**
 * Asks for a name and creates a folder of that name in the current folder.
 */
public class CreateFolderDialog extends CreateFileDialog {

    @Override
    protected int getTitle() {
        return R.string.create_folder;
    }

    @Override
    protected boolean make(File file) {
        return file.mkdir();
    }
}
