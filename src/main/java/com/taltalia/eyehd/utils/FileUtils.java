package com.taltalia.eyehd.utils;

import java.io.File;

/**
 * Directory helpers.
 */
public class FileUtils {

    /**
     * Creates the directory and its missing parents.
     */
    public static void mkdir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * @return true when the directory is missing or holds no files
     */
    public static boolean isEmpty(String dir) {
        String[] list = new File(dir).list();
        return list == null || list.length == 0;
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     *
     * @return true when the directory exists and is now empty
     */
    public static boolean delAllFile(String dir) {
        File file = new File(dir);
        if (!file.isDirectory()) {
            return false;
        }
        return deleteChildren(file);
    }

    private static boolean deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean ok = true;
        for (File f : files) {
            if (f.isDirectory()) {
                ok &= deleteChildren(f);
            }
            ok &= f.delete();
        }
        return ok;
    }
}
