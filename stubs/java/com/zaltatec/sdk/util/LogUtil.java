/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the SDK's logging.
 */
package com.zaltatec.sdk.util;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
