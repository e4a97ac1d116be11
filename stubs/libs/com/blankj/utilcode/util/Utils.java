// Stand-in for blankj utilcode's Utils (1.30.7 needs AndroidX): keeps the Application for ToastUtils.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
