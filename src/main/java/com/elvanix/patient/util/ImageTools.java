/*
 * Locates the external storage root and loads a PNG from a directory as a Bitmap.
 */
package com.elvanix.patient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageTools {

    /**
     * SD 卡根目录；未挂载时为 null
     */
    public static String getSDPath() {
        // Returns null whenever external storage is not mounted, so callers building paths from it
        // must check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * 读取 path 目录下的 photoName.png；不存在时为 null
     */
    public static Bitmap getPhotoFromSDCard(String path, String photoName) {
        File file = new File(path, photoName + ".png");
        if (!file.exists()) {
            return null;
        }
        // decodeFile can also return null when the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
