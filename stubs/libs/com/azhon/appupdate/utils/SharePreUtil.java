// Stand-in for azhon AppUpdate's SharePreUtil (not served): strings in the SharedPreferences file "app_update".
package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
