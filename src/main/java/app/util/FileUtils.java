package app.util;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * File helpers for the local proxy's upload copies.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes the file, or the directory with everything in it; true when nothing is left.
     */
    public static boolean delete(File file) {
        // deleteRecursively keeps deleting after a failure. False can mean that part of the tree
        // is already gone.
        return FilesKt.deleteRecursively(file);
    }
}
