/*
 * Compares a server-reported version code with the installed one and, when the server's is newer,
 * shows an update dialog whose confirm button hands the APK link to the appupdate DownloadManager.
 */
package com.drarovik.burn.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.azhon.appupdate.manager.DownloadManager;

public class UpdateHelper {

    /** 服务器版本更新时提示下载；强制更新不能关闭 */
    public static void showUpdate(final Activity activity, boolean forced, final String apkUrl, String updateContent,
                                  final String versionName, int apkVersionCode) {
        // An equal or lower code means there is nothing to install; for example, server code 12
        // against installed code 12 returns here.
        if (apkVersionCode <= AppUtils.getVersionCode(activity)) {
            // 手动检查时才提示
            if (DownloadManager.getInstance(activity).isShowNewerToast()) ToastUtils.show("当前已是最新版本");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(updateContent)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    DownloadManager manager = DownloadManager.getInstance(activity);
                    manager.setApkUrl(apkUrl);
                    // The file name comes from the version name; for example, "2.1" gives
                    // burn_2.1.apk.
                    manager.setApkName("burn_" + versionName + ".apk");
                    manager.download();
                });
        if (!forced) builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
