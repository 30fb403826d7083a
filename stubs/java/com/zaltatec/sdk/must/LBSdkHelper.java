/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the class SdkLoader looks for in MUST_CL; LebianSdk.getApkPath reflects on it.
 */
package com.zaltatec.sdk.must;

import android.content.Context;

public class LBSdkHelper {
    /** The path of the app's installed apk. */
    static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
