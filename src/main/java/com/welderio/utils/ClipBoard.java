package com.welderio.utils;

/**
 * Holds the paths that the next paste moves.
 */
public class ClipBoard {

    private static String[] cutFiles = new String[0];

    public static void cutMove(String[] paths) {
        cutFiles = paths;
    }

    /**
     * @return the paths held, leaving the clipboard empty
     */
    public static String[] take() {
        String[] paths = cutFiles;
        cutFiles = new String[0];
        return paths;
    }
}
