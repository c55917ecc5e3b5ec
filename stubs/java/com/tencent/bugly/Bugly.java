/* Stand-in for Tencent Bugly (com.tencent.bugly) Bugly: crash reporting is an outside service, so init does nothing. */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
