package com.welderio.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Utils {

    /**
     * @return an indeterminate progress dialog that can't be cancelled, not shown yet
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
