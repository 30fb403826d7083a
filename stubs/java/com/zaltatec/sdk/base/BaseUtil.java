/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): service start and the download permission kept in prefs.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.content.Intent;

import com.zaltatec.sdk.preferences.PreferencesHelper;

public class BaseUtil {
    static final String PROMPT = "lebian_module_prompt";
    static final String PERMISSION_ALLOWED = "permissionAllowed";

    public static void startService(Intent intent, Context context) {
        context.startService(intent);
    }

    /** Supported when there is something to download: a full-resource URL is set. */
    public static boolean isDownloadSupported(Context context) {
        return BwbxUtilHelper.fullResUrl() != null;
    }

    /** Allowed once the user agreed (allowPermission or setPrivacyChecked). */
    public static boolean isDownloadAllowed(Context context) {
        return PreferencesHelper.getBoolean(context, PROMPT, PERMISSION_ALLOWED, false);
    }

    public static void setPermissionAllowed(Context context) {
        PreferencesHelper.putBoolean(context, PROMPT, PERMISSION_ALLOWED, true);
    }

    public static boolean isPrivacyChecked(Context context) {
        return PreferencesHelper.getBoolean(context, PROMPT, PERMISSION_ALLOWED, false);
    }
}
