/* Stand-in for lib_zxing (com.uuzuche.lib_zxing) ZXingLibrary: the camera is a stand-in (see CaptureFragment),
   so there are no display measures to take for it. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
