/*
 * Reads the nickname string saved in the app preferences, giving "" when none is stored.
 */
package com.drarovik.burn.utils;

import android.content.Context;

import com.drarovik.burn.app.App;

public class UserUtils {

    /** 个人资料里保存的昵称 */
    public static String getNickname(Context context) {
        return AnalyticsUtil.getInstance(App.getContext()).getString("nickname");
    }
}
