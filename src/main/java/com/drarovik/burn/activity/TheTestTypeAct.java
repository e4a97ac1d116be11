/*
 * Fetches a list of test types from a server and shows it in a RecyclerView, with a one-step guide
 * overlay on top of the page. onCreate finds the list, prepares a tap-to-retry empty view and
 * starts a LoadTestTypesTask. The task checks the network and requests the list off the main
 * thread, then passes the list and any server message back to showResult on the main thread.
 * showResult builds the wrapped adapter on the first result and only swaps its data afterward.
 */
package com.drarovik.burn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.adapter.TestTypeAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.AdapterWrapper;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.TheTestTypeResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TheTestTypeAct extends BaseActivity {
    private AdapterWrapper adapter;
    private RecyclerView recyclerView;
    //空视图
    private View emptyView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initEmptyView, which sets the layout manager on recyclerView
        // and would otherwise find the field null; the empty view must exist before the first
        // result reaches showResult, which hands it to the adapter wrapper.
        initViews();
        initEmptyView();
        loadTestTypes();
    }
    private void loadTestTypes() {
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        new LoadTestTypesTask().execute();
    }
    @Override
    protected int getContentView() {
        return R.layout.layout_the_text_type;
    }
    /**
     * The empty view is inflated without a parent and given MATCH_PARENT size. Tapping its tip
     * text starts a fresh task, which reuses the existing adapter.
     */
    private void initEmptyView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = View.inflate(mContext, R.layout.empty_layout, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvEmptyTip = emptyView.findViewById(R.id.tv_empty_tip);
        tvEmptyTip.setText("点击刷新");
        tvEmptyTip.setOnClickListener(v -> {
            //重新请求数据
            new LoadTestTypesTask().execute();
        });
    }
        private void initViews() {
            recyclerView = findViewById(R.id.rv_content);
            showGuideOverlay();
        }

        /**
         * The guide goes on the frame layout that holds ll_ml; when that view is missing or its
         * parent is not a FrameLayout, no guide is shown.
         */
        private  void showGuideOverlay() {
            //创建一个滲透层（view）在页面上显示
            final View rootview = this.getWindow().getDecorView().findViewById(R.id.ll_ml);
            if (rootview == null)
                return;


            ViewParent parent = rootview.getParent();
            if (parent instanceof FrameLayout) {

                final FrameLayout frameLayout = (FrameLayout) parent;

                final LinearLayout guideView = (LinearLayout) LayoutInflater.from(mContext).inflate(

                        R.layout.act_first_login_guide, null);

                frameLayout.addView(guideView);


                // A clickable overlay consumes touches, so taps do not reach the page underneath
                // while it is shown.
                guideView.setClickable(true);
                // The guide layout holds several steps; here only tv_know, tv_k, iv_jiantou5 and
                // iv_lanmu stay visible and the rest are hidden.
                final TextView knowView = guideView.findViewById(R.id.tv_know);
                knowView.setVisibility(View.VISIBLE);
                guideView.findViewById(R.id.tv_next_step).setVisibility(View.GONE);
                guideView.findViewById(R.id.tv_s1).setVisibility(View.GONE);
                guideView.findViewById(R.id.tv_s2).setVisibility(View.GONE);
                guideView.findViewById(R.id.tv_s3).setVisibility(View.GONE);
                guideView.findViewById(R.id.tv_cwt).setVisibility(View.GONE);
                guideView.findViewById(R.id.tv_k).setVisibility(View.VISIBLE);

                guideView.findViewById(R.id.iv_jiantou1).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_jiantou2).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_jiantou3).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_cwjt).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_jiantou5).setVisibility(View.VISIBLE);

                guideView.findViewById(R.id.iv_lianxi).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_show2).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_show3).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_cuowutiji).setVisibility(View.GONE);
                guideView.findViewById(R.id.iv_lanmu).setVisibility(View.VISIBLE);



                knowView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // Dismissal only detaches the overlay and records nothing, so the guide
                        // appears again each time this screen is created.
                        frameLayout.removeView(guideView);
                    }

                });

            }


        }

    /**
     * Runs on the main thread from onPostExecute. testTypes is null on any failure, and error is
     * non-empty only when the server answered with a failure message, so a network outage or an
     * exception updates the list without a toast.
     */
    private void  showResult(List<TheTestTypeResult> testTypes ,String error) {

        if(!TextUtils.isEmpty(error)){
            ToastUtils.show(error);

        }
        // The adapter is built lazily on the first result and paired with the empty view; later
        // results, such as a retry, only replace its data.
        if( adapter ==null){
            adapter = new AdapterWrapper(  new TestTypeAdapter(mContext,"1"), emptyView);
            recyclerView.setAdapter(adapter);
            adapter. setData( testTypes);
        }else {
            adapter. setData( testTypes);

        }


    }

    /**
     * Each run is a new instance, so error starts empty on every retry and never carries a message
     * from an earlier request.
     */
    private class LoadTestTypesTask extends AsyncTask<String, Integer, List<TheTestTypeResult>> {
        //异常信息
        private String error ="";
        @Override
        protected List<TheTestTypeResult> doInBackground(String... params) {
            return this.requestTestTypes(params);
        }

        @Override
        protected void onPostExecute(List<TheTestTypeResult> data) {
            this.deliverResult(data);
        }
        /**
         * Returns null when the application object is missing, the network is down, the server
         * reports failure or an exception is thrown. Only a successful response yields a list,
         * which Arrays.asList backs with the response array, so the list is fixed-size.
         */
        protected List<TheTestTypeResult> requestTestTypes( String... params) {
            List<TheTestTypeResult> ret = null;
            try {
                HttpResponse<TheTestTypeResult[]> resp;
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return ret;
                }
                ApiClient.ApiRequest<TheTestTypeResult[]> req;
                HashMap<String, Object> options = new HashMap<>();
                // The URL comes from the api_the_test_type_url string resource and is sent with an
                // empty options map.
                req = new ApiClient.ApiRequest<>(null,TheTestTypeResult[].class);
                resp = req  .request(TheTestTypeAct.this.getResources(), R.string.api_the_test_type_url, options,mContext);

                if (resp.getSuccess()){
                    ret = Arrays.asList(resp.getData());
                }else {
                    error =resp.getMsg();
                    LogUtil.debug("下载网络异常:"+resp.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return ret;
        }
        protected void deliverResult( List<TheTestTypeResult> data) {
            TheTestTypeAct.this.showResult(data,error);
        }

    }


}
