package com.welderio.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SortUtils {

    /**
     * Folders first, then by name ignoring case. Which paths are folders is looked up once per path,
     * not at every comparison.
     */
    public static void sortList(ArrayList<String> files, String dir) {
        Set<String> folders = new HashSet<>();
        for (String path : files) {
            if (new File(path).isDirectory()) {
                folders.add(path);
            }
        }
        Collections.sort(files, (a, b) -> {
            boolean folderA = folders.contains(a);
            if (folderA != folders.contains(b)) {
                return folderA ? -1 : 1;
            }
            return new File(a).getName().compareToIgnoreCase(new File(b).getName());
        });
    }

    /**
     * Sorts in place. Type 1, the only one there is, orders folders first, then by name ignoring case.
     */
    public static void sortList(ArrayList<String> files, String dir, int type) {
        sortList(files, dir);
    }
}
