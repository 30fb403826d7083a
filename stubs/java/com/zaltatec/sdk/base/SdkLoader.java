/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): finds the SDK's classes, which here are built into the app.
 */
package com.zaltatec.sdk.base;

import android.content.Context;

public class SdkLoader {
    /** The class loader that holds com.zaltatec.sdk.must.LBSdkHelper: the app's own. */
    public static ClassLoader MUST_CL = SdkLoader.class.getClassLoader();

    private static SdkLoader instance;

    private SdkLoader() {
    }

    public static synchronized SdkLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SdkLoader();
        }
        return instance;
    }

    /** True when the SDK's must.LBSdkHelper loads from MUST_CL. */
    public boolean sdkExists() {
        try {
            Class.forName("com.zaltatec.sdk.must.LBSdkHelper", false, MUST_CL);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
