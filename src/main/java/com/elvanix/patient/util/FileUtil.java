/*
 * Copies a database file packaged in assets onto the device once, and provides a plain
 * stream-to-file copy.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 数据库文件不存在时从 assets 拷贝。dir 是手机上应用的数据库目录；别处（如测试主机）
     * 数据库目录不同，就拷到 SQLiteOpenHelper 按文件名打开的位置 context.getDatabasePath(fileName)
     */
    public static void copyDBFromAssets(Context context, String dir, String fileName) {
        File target = new File(dir, fileName);
        File dbFile = context.getDatabasePath(fileName);
        try {
            // Canonical paths are compared so that different spellings of the same folder count as
            // equal; if dir is not the folder getDatabasePath uses, the copy goes to the
            // getDatabasePath location instead.
            if (!new File(dir).getCanonicalPath().equals(dbFile.getParentFile().getCanonicalPath())) {
                target = dbFile;
            }
            // An existing file is kept as is, so a database already on disk is never overwritten
            // by the asset.
            if (target.exists()) {
                return;
            }
            target.getParentFile().mkdirs();
            copy(context.getAssets().open(fileName), target);
        } catch (IOException e) {
            Log.e("FileUtil", "copyDBFromAssets " + fileName + " failed", e);
            // The partial file is removed so that a later call retries the copy instead of finding
            // a file and returning.
            target.delete();
        }
    }

    /**
     * 把流写入文件，写完关闭两者
     */
    public static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
