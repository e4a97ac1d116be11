/*
 * Shows a pull-to-refresh, paged list of comments in one of two modes chosen by the "entry" extra:
 * every user's comments on a topic passed as the "data" extra, or the current user's own comments.
 * onCreate reads the mode, binds the views, builds the adapter for that mode and then starts an
 * automatic refresh, which reaches loadData through the refresh listener. Each load requests the
 * page held in pageNo and hands the result to showData, which replaces or appends rows and closes
 * the refresh and load-more indicators. In topic mode the action bar also opens a bottom dialog
 * for posting a comment, prefilled with the user's earlier one.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.R;
import com.drarovik.burn.adapter.MyCommentAdapter;
import com.drarovik.burn.adapter.NetCommentAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.AdapterWrapper;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.DividerDecoration;
import com.drarovik.burn.bean.NetFriendShareBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.MyActionBar;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonListActiviy extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * Values of the "entry" extra. NET_COMMENT also needs a TopicBean in "data"; MY_COMMENT does
     * not. A missing extra falls back to NET_COMMENT.
     */
    public static final int NET_COMMENT = 102;
    public static final int MY_COMMENT = 103;

    private MyActionBar mActionBar;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Built by setupByEntry for the chosen mode; showData reads and changes the rows through its
     * inner adapter.
     */
    private AdapterWrapper mAdapterWrapper;

    /**
     * Last page requested; loadData sets it before each request and steps it back after a failed
     * load-more.
     */
    private int pageNo = 1;
    private int mEntryType;

    @Override
    protected int getContentView() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The mode must be read before setupByEntry builds the adapter, and
        // the adapter must exist before autoRefresh reaches onRefresh and showData.
        readEntry();
        bindViews();
        setupByEntry();
        mSmartRefreshLayout.autoRefresh();
    }

    private void loadData(final boolean refresh) {
        // Refresh restarts at page 1 and each load-more advances, e.g. 1, 2, 3. A failed load-more
        // steps the page back, so the next one asks for it again.
        pageNo = refresh ? 1 : pageNo + 1;
        switch (mEntryType) {
            case NET_COMMENT:
                // Without the topic extra, no request is sent in this mode.
                TopicBean itemBean = (TopicBean) getIntent().getSerializableExtra("data");
                if (itemBean != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("item_id", itemBean.getId());
                    // Type "all" with a limit of 100 asks for every user's comments on this item;
                    // showCommentDialog uses "personal" for the user's own comment.
                    params.put("type", "all");
                    params.put("app_random_id", App.getAppRandomId());
                    params.put("page", "" + pageNo);
                    params.put("limit", "100");
                    OkGo.<HttpResponse<List<NetFriendShareBean>>>get("https://api.quizapp.example/app/User/view_note")
                            .tag(this)
                            .params(params)
                            .execute(new JsonCallback<HttpResponse<List<NetFriendShareBean>>>(mContext) {
                                @Override
                                public void onSuccess(Response<HttpResponse<List<NetFriendShareBean>>> response) {
                                    showData(refresh, response.body().getData());
                                }

                                @Override
                                public void onError(Response<HttpResponse<List<NetFriendShareBean>>> response) {
                                    super.onError(response);
                                    if (!refresh) pageNo--;
                                    // Passing null keeps the existing rows on load-more, or
                                    // empties the list on refresh, and still closes both
                                    // indicators.
                                    showData(refresh, null);
                                }
                            });
                }
                break;
            case MY_COMMENT:
                // The user's own comments are fetched 20 per page by POST, keyed by the install's
                // random id with no item id.
                OkGo.<HttpResponse<List<NetFriendShareBean>>>post("https://api.quizapp.example/app/User/userNoteList")
                        .tag(this)
                        .params("app_random_id", App.getAppRandomId())
                        .params("page", pageNo)
                        .params("limit", 20)
                        .execute(new JsonCallback<HttpResponse<List<NetFriendShareBean>>>(mContext) {
                            @Override
                            public void onSuccess(Response<HttpResponse<List<NetFriendShareBean>>> response) {
                                showData(refresh, response.body().getData());
                            }

                            @Override
                            public void onError(Response<HttpResponse<List<NetFriendShareBean>>> response) {

                                super.onError(response);
                                if (!refresh) pageNo--;
                                showData(refresh, null);
                            }
                        });
                break;
        }
    }

    /**
     * Fetches the user's own comment on the topic first, so the dialog can open with it already
     * filled in.
     */
    private void showCommentDialog() {
        TopicBean itemBean = (TopicBean) getIntent().getSerializableExtra("data");
        if (itemBean == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("item_id", itemBean.getId());
        params.put("type", "personal");
        params.put("app_random_id", App.getAppRandomId());

        OkGo.<HttpResponse<NetFriendShareBean>>get("https://api.quizapp.example/app/User/view_note")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<HttpResponse<NetFriendShareBean>>(mContext, true, "加载评论中...") {
                    // Holds the reply between onSuccess and onFinish; it stays null if the request
                    // fails.
                    NetFriendShareBean shareBean = null;

                    @Override
                    public void onSuccess(Response<HttpResponse<NetFriendShareBean>> response) {
                        shareBean = response.body().getData();
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or error, so the dialog opens either way,
                        // with empty text when no comment came back.
                        super.onFinish();
                        new CommonDialog.Builder(mContext)
                                .setDialogView(R.layout.layout_share_dialog)
                                .setBuildChildListener((dialog, view, layoutRes) -> {
                                    String content = shareBean == null ? "" : shareBean.getContent();
                                    ((EditText) view.findViewById(R.id.et_content)).setText(content);

                                    view.findViewById(R.id.btn_cancel_publish).setOnClickListener(view1 -> dialog.dismiss());
                                    view.findViewById(R.id.btn_publish).setOnClickListener(view1 -> {
                                        // The dialog closes right after publishComment is called,
                                        // even when that method's empty-content check stops the
                                        // send.
                                        publishComment(view.findViewById(R.id.et_content));
                                        dialog.dismiss();
                                    });
                                })
                                .setGravity(Gravity.BOTTOM)
                                .setScreenWidthP(1f)
                                .setCancelableOutSide(false)//点击周边不消失
                                .setCancelable(true)//点击返回键可关闭
                                .show();
                    }
                });
    }

    /**
     * On refresh the rows are cleared first, so a refresh with null or empty data leaves an empty
     * list; on load-more the rows are appended. Both indicators are finished on every call,
     * whichever one started the load.
     */
    private void showData(boolean refresh, List<NetFriendShareBean> data) {
        if (refresh) mAdapterWrapper.getInnerAdapter().getDatas().clear();
        if (!StringUtils2.isEmpty(data)) mAdapterWrapper.getInnerAdapter().getDatas().addAll(data);
        mAdapterWrapper.notifyDataSetChanged();
        mSmartRefreshLayout.finishRefresh();
        mSmartRefreshLayout.finishLoadMore();
    }

    private void bindViews() {
        mActionBar = findViewById(R.id.action_bar);
        mRecyclerView = findViewById(R.id.rv_content);
        mSmartRefreshLayout = findViewById(R.id.refresh);
        // One listener handles both gestures; onRefresh and onLoadMore differ only in the flag
        // they pass to loadData.
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * An entry value that matches neither constant sets up no adapter, and loadData sends no
     * request for it.
     */
    private void setupByEntry() {
        switch (mEntryType) {
            case NET_COMMENT:
                setupNetComments();
                break;
            case MY_COMMENT:
                setupMyComments();
                break;
        }
    }

    private void setupMyComments() {
        ((TextView) mActionBar.findViewById(R.id.tv_top_name)).setText("我的评论");
        mActionBar.findViewById(R.id.iv_back_left).setOnClickListener(view -> finish());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapterWrapper = new AdapterWrapper<>(new MyCommentAdapter(mContext));
        mRecyclerView.setAdapter(mAdapterWrapper);
    }

    private void setupNetComments() {
        ((TextView) mActionBar.findViewById(R.id.tv_top_name)).setText("网友评论");
        mActionBar.findViewById(R.id.iv_back_left).setOnClickListener(view -> finish());
        // The right-hand action bar button is made visible here as the way into posting a comment.
        SuperButton superButton = mActionBar.findViewById(R.id.tv_back_right);
        superButton.setText("我要评论");
        superButton.setVisibility(View.VISIBLE);
        superButton.setOnClickListener(view -> showCommentDialog());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapterWrapper = new AdapterWrapper<>(new NetCommentAdapter(mContext));
        // Divider lines are added in topic mode only; the own-comments list gets none.
        DividerDecoration dividerDecoration = new DividerDecoration(mContext, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerDecoration);
        mRecyclerView.setAdapter(mAdapterWrapper);

    }

    /**
     * Sends the dialog's text as a new comment on the topic, tagged with the source id and source
     * name from TopicClient. Nothing is added to the list, since the success message says the
     * comment awaits review.
     */
    private void publishComment(EditText editText) {
        TopicBean itemBean = (TopicBean) getIntent().getSerializableExtra("data");
        if (itemBean == null) return;
        try {
            String content = editText.getText().toString().trim();
            // Text made only of whitespace trims to empty and is rejected before any request.
            if (StringUtils2.isEmpty(content)) {
                ToastUtils.show("请输入内容");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("content", content);
            params.put("item_id", itemBean.getId());
            params.put("app_random_id", App.getAppRandomId());
            params.put("source_id", TopicClient.getInstance().getRealSourceId());
            params.put("source_type", TopicClient.getInstance().getRealSourceName());

            OkGo.<HttpResponse<Object>>get("https://api.quizapp.example/app/User/add_note")
                    .params(params)
                    .execute(new JsonCallback<HttpResponse<Object>>(this, true) {
                        @Override
                        public void onSuccess(Response<HttpResponse<Object>> response) {
                            ToastUtils.show("发布成功，请等待审核");
                        }

                        @Override
                        public void onError(Response<HttpResponse<Object>> response) {
                            super.onError(response);
                            ToastUtils.show("发布失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readEntry() {
        // With no "entry" extra, the screen opens in topic-comment mode.
        mEntryType = getIntent().getIntExtra("entry", NET_COMMENT);
    }

    /**
     * Suited to MY_COMMENT, which needs no topic; opening NET_COMMENT this way leaves the topic
     * extra absent.
     */
    public static void startCommonList(Context context, int entry) {
        Intent intent = new Intent(context, CommonListActiviy.class);
        intent.putExtra("entry", entry);
        context.startActivity(intent);
    }

    /**
     * Used for NET_COMMENT. The TopicBean travels as a Serializable extra and is read back in
     * loadData, showCommentDialog and publishComment.
     */
    public static void startCommonListWithTopic(Context context, int entry, TopicBean itemBean) {
        Intent intent = new Intent(context, CommonListActiviy.class);
        intent.putExtra("entry", entry);
        intent.putExtra("data", itemBean);
        context.startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadData(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(true);
    }
}
