/*
 * Runs the splash screen. On create, it uploads the analytics list stored under "maidian" and
 * clears that store only after a successful response. On its first onStart it runs a one-off
 * AsyncTask that waits, reads a per-user flag from the "guidefile" preferences, and routes to
 * MainTabAct or GuideAct. When hasAdvert is true, it shows adBitmap and waits a further 2 seconds
 * before routing. Both destinations finish this activity, and onDestroy cancels OkGo requests
 * tagged with it.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.MaiDianBean;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LogUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏启动页
 * <p>
 * Splash screen. It uploads pending analytics records, then after a short delay opens either
 * MainTabAct or GuideAct and finishes.
 */
public class StartPreAct extends BaseActivity {

    private ImageView adImage;
    private Bitmap adBitmap;
    private RelativeLayout rootLayout;
    //背景图路劲地址
    private String imageDir = Environment.getExternalStorageDirectory() + "/burn/img/";//图片存放路径
    private String adFileName = "adv.png";//开屏广告图片名字
    //增加广告
    boolean hasAdvert = false;
    private boolean taskStarted = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_start;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        isHideStatusBar = true;
        super.onCreate(savedInstanceState);
        uploadVisitRecords();
    }

    private void uploadVisitRecords() {
        // An empty list only produces a log line, so no request is sent.
        List<MaiDianBean> list = AnalyticsUtil.getInstance(mContext).getList("maidian", MaiDianBean.class);
        if (list.size() > 0) {
            String jsonStr = new Gson().toJson(list);
            LogUtil.debug("maidian     jsonStr  : " + jsonStr);
            // The whole pending list goes as one JSON array in the "data" parameter.
            OkGo.<Object>post("https://api.exam-service.example/Demo_app/VisitRecord/localDataUpload")
                    .params("data", jsonStr)
                    .execute(new JsonCallback<Object>(mContext) {
                        @Override
                        public void onSuccess(Response<Object> response) {
                            // The store is emptied only on a successful response. If the upload
                            // errors, the records stay and the next launch sends them again.
                            if (response.isSuccessful()) {
                                LogUtil.debug("maidian：   上传完成，   清空----  : ");
                                AnalyticsUtil.getInstance(mContext).saveList("maidian", new ArrayList<MaiDianBean>());
                            }
                        }

                        @Override
                        public void onError(Response<Object> response) {
                            super.onError(response);
                            LogUtil.debug("maidian：   上传错误，   ----  : " + response.getException());
                        }
                    });
        } else {
            LogUtil.debug("maidian：    没取到埋点对象集合！！！ ");
        }
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        // These views are used later by handleResult in the advert branch.
        adImage = findViewById(R.id.iv_advertisement);
        rootLayout = findViewById(R.id.rl_root);


    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug("重载启动...");
        // Starts once: coming back during the delay must not open the next screen a second time.
        if (taskStarted) return;
        taskStarted = true;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return loadData(params);
            }

            @Override
            protected void onPostExecute(Boolean isFirst) {
                handleResult(isFirst);
            }


            protected Boolean loadData(Void... params) {
                try {
                    LogUtil.debug("后台线程加载数据...");
                    // Holds the splash for about 950 ms on the background thread, so the UI thread
                    // is not blocked.
                    Thread.sleep(950);
                    App app = (App) StartPreAct.this.getApplicationContext();
                    SharedPreferences pref = StartPreAct.this.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
                    if (app != null && pref != null) {
                        // The key is per user; for example, uid 42 reads "isfirst_42". A missing
                        // key, a null app or prefs, or an exception all yield false, which routes
                        // to GuideAct.
                        return pref.getBoolean("isfirst_" + App.getUid(), false);
                    }

                } catch (Exception e) {
                    LogUtil.debug("线程后台处理异常:" + e.getMessage());
                }

                return false;
            }

            protected void handleResult(final Boolean isFirst) {
                LogUtil.debug("主线程处理...");
                if (hasAdvert) {
                    adImage.setImageBitmap(adBitmap);
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    // The Handler is created on the main thread inside onPostExecute, so the
                    // delayed Runnable runs on the main thread after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFirst) {
                                LogUtil.debug("首页...");
                                openMain();
                            } else {
                                LogUtil.debug("考试类别...");
                                openGuide();
                            }
                        }
                    }, 2000);
                } else {
                    if (isFirst) {
                        LogUtil.debug("首页...");
                        openMain();
                    } else {
                        LogUtil.debug("考试类别...");
                        openGuide();
                    }
                }
            }

        }.execute();
    }

    /**
     * 考试类别
     * openGuide
     *
     */
    private void openGuide() {
        // Finishing after opening the next screen keeps the splash out of the back stack.
        openActivity(GuideAct.class);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 首页
     * openMain
     *
     */
    private void openMain() {
        LogUtil.debug("调转到首页...");
        openActivity(MainTabAct.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests that carry this activity as their tag once the splash is
        // gone.
        OkGo.getInstance().cancelTag(this);
    }

}
