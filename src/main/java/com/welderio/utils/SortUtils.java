package com.welderio.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {

    /**
     * Folders first, then by name ignoring case.
     */
    private static final Comparator<String> FOLDERS_FIRST_BY_NAME = (a, b) -> {
        File fileA = new File(a);
        File fileB = new File(b);
        boolean dirA = fileA.isDirectory();
        if (dirA != fileB.isDirectory()) {
            return dirA ? -1 : 1;
        }
        return fileA.getName().compareToIgnoreCase(fileB.getName());
    };

    public static void sortList(ArrayList<String> files, String dir) {
        Collections.sort(files, FOLDERS_FIRST_BY_NAME);
    }

    /**
     * Sorts in place. Type 1, the only one there is, orders folders first, then by name ignoring case.
     */
    public static void sortList(ArrayList<String> files, String dir, int type) {
        sortList(files, dir);
    }
}
