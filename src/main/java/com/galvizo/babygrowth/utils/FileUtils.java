package com.galvizo.babygrowth.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. Returns false if anything stayed.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return file.delete() && deleted;
    }
}
