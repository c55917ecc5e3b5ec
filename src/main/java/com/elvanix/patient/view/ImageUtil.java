package com.elvanix.patient.view;

import android.content.Context;
import android.net.Uri;

import com.elvanix.patient.util.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Turns a picked image's Uri into a file path.
 */
public class ImageUtil {

    /**
     * A file Uri gives its path; any other Uri's content is copied into the cache and that copy's
     * path is returned. Null when the Uri cannot be read.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_image");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            FileUtil.copy(in, file);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
