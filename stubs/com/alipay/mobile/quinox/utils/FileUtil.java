// Stand-in for the mPaaS framework's file helpers (not served).
package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
    /** Copies a file, making the target's folder; false when the copy fails. */
    public static boolean copyFile(File from, File to) {
        try {
            copySingleFile(from, to);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copySingleFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Failed to mkdirs: " + parent);
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Deletes a file or a whole folder; true when nothing is left. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteSingleFileImmediately(File file) {
        return file.delete() || !file.exists();
    }

    public static boolean deleteSingleFileImmediately(String path) {
        return deleteSingleFileImmediately(new File(path));
    }

    public static void deleteSingleFile(String path) {
        new File(path).delete();
    }

    /** The regular files under dir, at any depth. */
    public static File[] listFiles(File dir) {
        return listFiles(dir, (parent, name) -> true);
    }

    /** The regular files under dir, at any depth, whose names the filter accepts. */
    public static File[] listFiles(File dir, FilenameFilter filter) {
        java.util.List<File> found = new java.util.ArrayList<>();
        collect(dir, filter, found);
        return found.toArray(new File[0]);
    }

    private static void collect(File dir, FilenameFilter filter, java.util.List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, filter, found);
            } else if (filter.accept(dir, child.getName())) {
                found.add(child);
            }
        }
    }
}
