// Stand-in for blankj utilcode's SizeUtils (1.30.7 needs AndroidX): dp/sp to px with the display metrics.
package com.blankj.utilcode.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class SizeUtils {
    private static DisplayMetrics metrics() {
        return Utils.getApp() != null ? Utils.getApp().getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * metrics().density + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * metrics().scaledDensity + 0.5f);
    }
}
