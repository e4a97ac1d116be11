/*
 * Hosts four fragment tabs built from three parallel arrays (titles, icons, fragment classes) and
 * opens at the tab index passed in the launching intent. At setup it also requests version
 * information and the system announcement from the server, and it can lay a step-by-step guide
 * over the main layout for a first login. Tab changes recolor the tab titles and log an analytics
 * event chosen by the tab's tag. The guide places one image using the vertical position that
 * UserCentreFragment reports through onDragPosition, so that value must arrive before the guide's
 * last step.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.NewVersionInfo;
import com.drarovik.burn.bean.SystemNoticeBean;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.BurnFragment;
import com.drarovik.burn.fragment.ExerciseFragment;
import com.drarovik.burn.fragment.ShopFragment;
import com.drarovik.burn.fragment.UserCentreFragment;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.AppUtils;
import com.drarovik.burn.utils.CacheUtils;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.TimeFormat;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.UpdateHelper;
import com.drarovik.burn.view.FragmentTabHost;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 主页面（TabHost）。
 */
public class MainTabAct extends BaseActivity implements UserCentreFragment.ScrollListener {

    /***标签视图集合*/
    private FragmentTabHost tabHost;
    /***标签标题集合*/
    private String[] tabTitles = new String[]{"练习", "商城", "焚", "个人"};
    /***标签图片集合*/
    private int[] tabIcons = new int[]{R.drawable.maintab_img_ico1_style, R.drawable.maintab_img_ico2_style, R.drawable.maintab_img_ico3_style, R.drawable.maintab_img_ico4_style};
    /***标签内容集合*/
    private Class<?>[] tabFragments = new Class<?>[]{ExerciseFragment.class, ShopFragment.class, BurnFragment.class, UserCentreFragment.class};
    /***默认选择标签*/
    private int startPos = 0;
    /***点击返回上次时间*/
    private long lastBackPressTime = 0;
    /**
     * Set by checkVersion from AppUtils and sent to the server as the "version" parameter.
     */
    private int versionCode;
    /**
     * Last y reported through onDragPosition, truncated to int; it stays 0 until a drag is
     * reported and is used as the top margin of the image on guide step 3.
     */
    private int touchY;

    /**
     * The "pos" extra is read by readStartPos, which falls back to 0 when it is out of range, so
     * launch(ctx, 2) opens the third tab and launch(ctx, 9) opens the first.
     */
    public static void launch(Context context, int pos){
        Intent intent = new Intent(context, MainTabAct.class);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    //两次按下返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press always shows the toast because lastBackPressTime starts at 0. A
            // press at t followed by one at t+1500 ms exits; a second press at t+2500 ms only
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key so the default back handling does not also run;
            // other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initEvery() {
        // readStartPos must run before initTabs, which selects startPos, and initTabListener needs
        // the tabHost that initTabs creates. The guide runs last because it calls selectTab on
        // that tabHost.
        super.initEvery();
        //读取默认启动标签
        this.readStartPos();
        //初始化标签
        this.initTabs();
        //初始化标签监听
        this.initTabListener();

        fetchRemoteData();

        showGuideIfFirstLogin();
    }

    /**
     * 第一次登陆显示引导页
     */
    private void showGuideIfFirstLogin() {
        // The guide is shown only when the "firstLogin" extra equals this literal and a uid is
        // present; calling equals on the literal gives false when the extra is missing.
        boolean firstLogin = "first_login".equals(getIntent().getStringExtra("firstLogin"));
        if (!firstLogin) {
            return;
        }
        if (StringUtils2.isEmpty(App.getUid())) {
            return;
        }
        showFirstLoginGuide();
    }

    /**
     * Counts clicks on the next-step button; it is kept as a field so it survives between clicks,
     * and it is only ever incremented.
     */
    int guideStep = 0;

    private void showFirstLoginGuide() {
        View decorView = getWindow().getDecorView();
        // If the main layout cannot be found, neither the guide nor the tab switch happens.
        View rlMain = decorView.findViewById(R.id.rl_main);
        if (rlMain == null) {
            return;
        }
        ViewParent parent = rlMain.getParent();
        // The overlay is added to rl_main's FrameLayout parent so it stacks above it; with any
        // other parent the method only switches to tab index 3.
        if (!(parent instanceof FrameLayout)) {
            selectTab(3);
            return;
        }
        FrameLayout frameLayout = (FrameLayout) parent;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout guideView = (LinearLayout) inflater.inflate(R.layout.act_first_login_guide, null);
        // Making the overlay clickable keeps touches on it from reaching the tabs beneath.
        guideView.setClickable(true);
        frameLayout.addView(guideView);
        TextView nextStepView = guideView.findViewById(R.id.tv_next_step);
        TextView finishView = guideView.findViewById(R.id.tv_finish);
        TextView knowView = guideView.findViewById(R.id.tv_know);

        TextView s1View = guideView.findViewById(R.id.tv_s1);
        TextView s2View = guideView.findViewById(R.id.tv_s2);
        TextView s3View = guideView.findViewById(R.id.tv_s3);
        TextView cwtView = guideView.findViewById(R.id.tv_cwt);
        TextView kView = guideView.findViewById(R.id.tv_k);
        ImageView arrow1 = guideView.findViewById(R.id.iv_jiantou1);
        ImageView arrow2 = guideView.findViewById(R.id.iv_jiantou2);
        ImageView arrow3 = guideView.findViewById(R.id.iv_jiantou3);
        ImageView cwjtArrow = guideView.findViewById(R.id.iv_cwjt);
        ImageView arrow5 = guideView.findViewById(R.id.iv_jiantou5);
        ImageView lianxiView = guideView.findViewById(R.id.iv_lianxi);
        ImageView show2View = guideView.findViewById(R.id.iv_show2);
        ImageView show3View = guideView.findViewById(R.id.iv_show3);
        ImageView cuowutijiView = guideView.findViewById(R.id.iv_cuowutiji);
        ImageView lanmuView = guideView.findViewById(R.id.iv_lanmu);
        // Places the next-step button 30 pixels above s2View before the first click; later steps
        // re-anchor it above the current step's text.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextStepView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, s2View.getId());
        layoutParams.bottomMargin = 30;
        nextStepView.setLayoutParams(layoutParams);

        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click shows s1, arrow1 and the lianxi image; the second shows s3, arrow3
                // and show3; the third shows cwt, the cwjt arrow and the cuowutiji image, and
                // swaps the next-step button for the finish button, so no fourth click can reach
                // this switch.
                guideStep++;
                switch (guideStep) {
                    case 1:
                        showStep(s1View, arrow1, lianxiView);
                        break;
                    case 2:
                        showStep(s3View, arrow3, show3View);
                        break;
                    case 3:
                        showStep(cwtView, cwjtArrow, cuowutijiView);
                        break;
                }
            }

            // Hides every guide text and image and then shows only the given three, so one step's
            // hints are visible at a time; it also anchors the next-step button above the step's
            // text.
            private void showStep(TextView stepText, ImageView stepArrow, ImageView stepImage) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextStepView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ABOVE, stepText.getId());
                layoutParams.bottomMargin = 30;
                nextStepView.setLayoutParams(layoutParams);

                s1View.setVisibility(View.GONE);
                s2View.setVisibility(View.GONE);
                s3View.setVisibility(View.GONE);
                cwtView.setVisibility(View.GONE);
                kView.setVisibility(View.GONE);
                arrow1.setVisibility(View.GONE);
                arrow2.setVisibility(View.GONE);
                arrow3.setVisibility(View.GONE);
                cwjtArrow.setVisibility(View.GONE);
                arrow5.setVisibility(View.GONE);
                lianxiView.setVisibility(View.GONE);
                show2View.setVisibility(View.GONE);
                show3View.setVisibility(View.GONE);
                cuowutijiView.setVisibility(View.GONE);
                lanmuView.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepArrow.setVisibility(View.VISIBLE);
                stepImage.setVisibility(View.VISIBLE);
                // On the last step the image's top margin is set to touchY, so it lines up with
                // the position last reported by the user centre fragment.
                if (guideStep == 3) {
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) cuowutijiView.getLayoutParams();
                    imageParams.topMargin = touchY;
                    imageParams.leftMargin = 15;
                    cuowutijiView.setLayoutParams(imageParams);
                    nextStepView.setVisibility(View.GONE);
                    finishView.setVisibility(View.VISIBLE);
                }
            }
        });
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish and "know" both remove the whole overlay; guideStep is not reset.
                frameLayout.removeView(guideView);
            }
        });
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(guideView);
            }
        });
        // In the overlay path and in the non-FrameLayout path alike, the guide ends on tab index
        // 3, the user centre fragment.
        selectTab(3);
    }

    /**请求版本信息与系统公告*/
    private void fetchRemoteData(){
        // The two requests are started independently with no ordering between them; both carry
        // this activity as their OkGo tag.
        checkVersion();
        requestAnnouncement();
    }

    private void requestAnnouncement() {
        OkGo.<HttpResponse<String>>get("https://api.quiz.example/app/Basic/systemAnnouncement")
                .tag(this)
                .execute(new JsonCallback<HttpResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<String>> response) {
                        // Only the success path is handled here; parsing and other outcomes are
                        // left to JsonCallback.
                        showNotice(response.body().getData());
                    }
                });
    }

    private void showNotice(String info) {
        // An empty or null announcement shows nothing and leaves the cache untouched.
        if (StringUtils2.isEmpty(info)) {
            return;
        }
        String userId = App.getUid();
        SystemNoticeBean bean = new SystemNoticeBean(userId, info);
        final CacheUtils cacheUtils = CacheUtils.getInstance(mContext);
        // The dialog is skipped when the cached object equals a bean built from the current uid
        // and text, as decided by SystemNoticeBean.equals. Otherwise the bean is stored before the
        // dialog is shown.
        if (bean.equals(cacheUtils.getObject("SYSTEMNOTICEKEY"))) {
            return;
        }
        cacheUtils.put("SYSTEMNOTICEKEY", bean);
        new CommonDialog.Builder(mContext)
                .setTitle("系统公告")
                .setContent(bean.notice)
                .setPositiveButton("知道了", dialog -> dialog.dismiss())
                .setCancelable(true)
                .setCancelableOutSide(true).show();
    }

    private String lastTag = null;

    /**初始化标签监听*/
    private void initTabListener(){
        // Tab ids are the tags given in initTabs, which are the tabTitles strings, so the
        // analytics branches below must match those titles exactly.
        this.tabHost.setOnTabChangedListener(tabId -> {
            tabHost.setCurrentTabByTag(tabId);
            updateTabColors(tabHost);
            if (tabId.equals("商城")) {
                AnalyticsUtil.onEvent("shop_centre_bottom", "0");
            } else if (tabId.equals("焚")) {
                AnalyticsUtil.onEvent("burn_page", "0");
            } else if (tabId.equals("个人")) {
                AnalyticsUtil.onEvent("user_centre", "0");
            } else if (tabId.equals("练习")) {
                AnalyticsUtil.onEvent("exercise_center", "0");
            }
        });
    }

    private void updateTabColors(FragmentTabHost tabHost) {
        // Each indicator holds an R.id.textview from act_maintab_tabhost; the current tab index
        // gets the primary color and every other index gets black.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView textView = view.findViewById(R.id.textview);
            if (tabHost.getCurrentTab() == i) {// selected
                textView.setTextColor(getResources().getColorStateList(R.color.colorPrimary));
            } else {// not selected
                textView.setTextColor(getResources().getColorStateList(android.R.color.black));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the tab host once the activity is destroyed.
        tabHost = null;
    }

    /**读取启动标签*/
    private void readStartPos(){
        this.startPos = getIntent().getIntExtra("pos", 0);
        // Valid positions are 0 to tabTitles.length - 1 (0..3); -1 or 5 both become 0.
        if(this.startPos < 0 || this.startPos > tabTitles.length - 1) this.startPos = 0;
    }

    /**初始化标签*/
    private void initTabs(){
        this.tabHost = findViewById(android.R.id.tabhost);
        // The fragment manager and the realtabcontent container must be set up before any tab is
        // added.
        this.tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for(int i = 0; i < tabTitles.length; i++){
            View indicatorView = createTabView(i);
            // Index i ties together the title (which is also the tag and the indicator text), the
            // icon and the fragment class, so all three arrays must keep the same length and
            // order.
            tabHost.addTab(this.tabHost.newTabSpec(tabTitles[i]).setIndicator(indicatorView), tabFragments[i], null);
        }
        this.tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        this.selectTab(startPos);
    }

    /**选择标签*/
    public void selectTab(int pos){
        // pos must be a valid tab index because the result of getChildAt is dereferenced. Only the
        // chosen title is colored here; updateTabColors in the change listener recolors the rest.
        this.tabHost.setCurrentTab(pos);
        TextView textView = this.tabHost.getTabWidget().getChildAt(pos).findViewById(R.id.textview);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**创建标签视图*/
    public View createTabView(int pos){
        // Inflated without a parent; the tab host attaches it when the view is passed to
        // setIndicator.
        View view = getLayoutInflater().inflate(R.layout.act_maintab_tabhost, null);
        ImageView imageView = view.findViewById(R.id.imageview);
        imageView.setBackgroundResource(tabIcons[pos]);
        TextView textView = view.findViewById(R.id.textview);
        textView.setText(tabTitles[pos]);
        return view;
    }

    /*******************************************************************************************
     *
     *  检查版本信息
     *
     *******************************************************************************************/
    private void checkVersion() {
        // The installed version code is sent as a string together with the fixed client value
        // "android".
        versionCode = AppUtils.getVersionCode(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(versionCode));
        params.put("client", "android");
        OkGo.<HttpResponse<NewVersionInfo>>post("https://api.quiz.example/app/Basic/versionCheck")
                .params(params)
                .tag(this)
                .execute(new JsonCallback<HttpResponse<NewVersionInfo>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<NewVersionInfo>> response) {
                        NewVersionInfo versionInfo = response.body().getData();
                        // Turns off the "already newest" toast on the download manager singleton
                        // before the update prompt is handled.
                        com.azhon.appupdate.manager.DownloadManager.getInstance(MainTabAct.this).setShowNewerToast(false);
                        // The second argument is true only when getForbidden returns "1"; the
                        // server's apk version is unboxed with intValue before it is passed on.
                        UpdateHelper.showUpdate(MainTabAct.this, "1".equals(versionInfo.getForbidden()), versionInfo.getApk_m_url(), versionInfo.getUpdateContent(), versionInfo.getVersion_name(), versionInfo.getApk_version().intValue());
                    }
                });
    }

    @Override
    protected int getContentView() {
        // This layout must provide android.R.id.tabhost, R.id.realtabcontent and R.id.rl_main for
        // initTabs and the guide.
        return R.layout.activity_main;
    }

    @Override
    public void onDragPosition(float x, float y) {
        // Called through UserCentreFragment.ScrollListener; the cast truncates y, so 412.7 is
        // stored as 412.
        touchY = (int) y;
    }
}
