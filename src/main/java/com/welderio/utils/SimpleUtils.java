package com.welderio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welderio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class SimpleUtils {

    private static final String AUTHORITY = "com.welderio.fileprovider";

    /**
     * @return the absolute paths of the folder's entries, empty when it can't be read
     */
    public static ArrayList<String> listFiles(String dir, Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * @return the absolute paths of every file and folder below dir, at any depth, whose name
     * contains query, ignoring case
     */
    public static ArrayList<String> searchInDirectory(String dir, String query) {
        ArrayList<String> found = new ArrayList<>();
        search(new File(dir), query.toLowerCase(Locale.ROOT), found);
        return found;
    }

    private static void search(File dir, String query, ArrayList<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                search(file, query, found);
            }
        }
    }

    public static boolean isSupportedArchive(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    /**
     * Offers the file to the app that views its MIME type, through a content uri with the read grant.
     */
    public static void openFile(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the MIME type that the file's extension names, or any type when it names none
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * Writes what is left of the stream into target; the stream stays open.
     */
    public static void copyToFile(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
    }
}
