/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the SDK's per-application helper that LebianSdk reaches through invoke codes.
 */
package com.zaltatec.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltatec.sdk.base.BwbxUtilHelper;
import com.zaltatec.sdk.util.LogUtil;

public class LBSdkHelper {
    private static final String TAG = "LBSdkHelper";

    /** invoke code: args {Context, Integer flags}, returns the host package's PackageInfo. */
    public static final int INVOKE_HOST_PACKAGE_INFO = 2;

    private static LBSdkHelper instance;

    private LBSdkHelper() {
    }

    public static synchronized LBSdkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LBSdkHelper();
        }
        return instance;
    }

    /**
     * Runs the call named by code. Unknown codes and failures return null.
     */
    public Object invoke(int code, Object[] args) {
        if (code == INVOKE_HOST_PACKAGE_INFO) {
            Context context = (Context) args[0];
            int flags = (Integer) args[1];
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.log(TAG, "invoke host package info: " + e);
                return null;
            }
        }
        LogUtil.log(TAG, "invoke unknown code " + code);
        return null;
    }

    /**
     * Starts the SDK once privacy is agreed (LebianSdk.setPrivacyChecked): it learns the
     * full-resource size in the background.
     */
    public void attachBaseContext(Application application, Context base) {
        LogUtil.log(TAG, "attachBaseContext " + application + " base:" + base);
        BwbxUtilHelper.loadTotalSize(base);
    }
}
