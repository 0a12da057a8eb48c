/*
 * Deletes a file or a whole directory tree: the File overload visits the children depth-first
 * before deleting each directory itself, and the String overload wraps the path and delegates.
 */
package com.dordelio.post.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件；是目录时连同里面的文件一起删除
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteFile(child);
                    }
                }
            }
            // Runs only after the children are handled, because a directory that still holds
            // entries is not removed by File.delete.
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }
}
