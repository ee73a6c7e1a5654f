/*
 * Reads and writes whole text files as UTF-8, and deletes directory trees.
 */
package com.transsion.xuanniao.account.comm.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    /** The file's text, or "" when it can't be read. */
    public static String readTxtFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeTxtToFile(String text, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        try {
            // Creates the file or replaces its content. If mkdirs could not create the folder,
            // that shows up here as a logged IOException.
            Files.write(new File(folder, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.d("writeTxtToFile " + e);
        }
    }

    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a directory can be deleted only when it is empty.
                // Delete failures are ignored.
                deleteDirWithFile(child);
            }
        }
        dir.delete();
    }
}
