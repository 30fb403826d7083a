/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the SDK's switches, as <meta-data> of the app's manifest.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltatec.sdk.preferences.PreferencesHelper;

public class ConfigHelper {
    static final String GLOBAL_SETTINGS = "lebian_module_global_settings";

    /**
     * A value set by LebianSdk.setGlobalSettingsBoolean wins (it refuses USE_LEBIAN); else the
     * manifest's meta-data (android:value="true"/"false"); else def.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        if (PreferencesHelper.contains(context, GLOBAL_SETTINGS, key)) {
            return PreferencesHelper.getBoolean(context, GLOBAL_SETTINGS, key, def);
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.containsKey(key)) {
                return meta.getBoolean(key, def);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return def;
    }
}
