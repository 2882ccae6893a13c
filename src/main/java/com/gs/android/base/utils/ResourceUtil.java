package com.gs.android.base.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the host app's package, so the SDK needs no R class.
 * An unknown name gives id 0.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * The string resource of that name, or null when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? null : context.getString(id);
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }
}
