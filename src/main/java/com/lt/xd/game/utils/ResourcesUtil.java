package com.lt.xd.game.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package. init must run before any lookup; a missing
 * name gives id 0.
 */
public class ResourcesUtil {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static String getString(String name) {
        return context.getString(getIdentifier(name, "string"));
    }
}
