package com.drarovik.burn.utils;

import android.content.Context;

public class UserUtils {

    /** 个人资料里保存的昵称 */
    public static String getNickname(Context context) {
        return AnalyticsUtil.getInstance().getString("nickname");
    }
}
