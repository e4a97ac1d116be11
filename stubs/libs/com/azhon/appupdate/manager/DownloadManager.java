// Stand-in for azhon AppUpdate's DownloadManager (not served): downloads the apk via OkGo's shared OkHttpClient (burn.server applies) into the cache dir.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;
    private boolean showNewerToast;
    private String apkUrl;
    private String apkName = "update.apk";
    private int apkVersionCode;
    private String apkVersionName;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public boolean isShowNewerToast() {
        return showNewerToast;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    /** The file download() writes to. */
    public File getApkFile() {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), apkName);
    }

    /**
     * In this stub download() only writes the file: the library also shows download progress and
     * offers the finished APK for install, while here a failed request is just logged.
     */
    public void download() {
        HttpUrl url = apkUrl == null ? null : HttpUrl.parse(apkUrl);
        if (url == null) return;
        final File target = getApkFile();
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("DownloadManager", "download failed: " + apkUrl, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    }
                }
                Log.i("DownloadManager", "downloaded " + apkVersionName + " (" + apkVersionCode + ") to " + target);
            }
        });
    }
}
