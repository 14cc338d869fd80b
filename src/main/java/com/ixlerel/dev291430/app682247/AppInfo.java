package com.ixlerel.dev291430.app682247;

import android.content.Context;

/**
 * The app's name, for texts such as the share fallback.
 */
public class AppInfo {

    /**
     * The string resource of the app's label, as the manifest gives it; 0 when it has none.
     */
    public static int getDefaultId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The app name from the label resource code, or the package manager's label when code is
     * not a resource (0 or -1).
     */
    public static String getAppName(Context context, int code) {
        if (code != 0 && code != -1) {
            return context.getString(code);
        }
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
