/*
 * Measures and empties the app's cache directories. Both clean methods delete everything inside a
 * directory recursively but keep the directory itself. getCacheSize sums file lengths recursively
 * and formats the total in 1024-based units.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * 清除 /data/data/包名/cache 下的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部存储上的 Android/data/包名/cache 下的内容
     */
    public static void cleanExternalCache(Context context) {
        // External storage is only touched when mounted; otherwise the call does nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * 目录大小，如 "1.25MB"
     */
    public static String getCacheSize(File file) {
        return formatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as zero bytes, and a plain file counts as its own length.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be listed, which is then treated as
        // empty.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are emptied before the delete, because File.delete fails on a non-empty
                // directory; delete failures are not reported.
                deleteContents(f);
                f.delete();
            }
        }
    }

    private static String formatSize(double size) {
        String[] units = {"Byte", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until below 1024 or at TB. For example, 1572864 bytes becomes 1536 KB,
        // then 1.5 MB, giving "1.50MB", while 900 stays "900Byte" with no decimals.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
