/*
 * Shows one order's header fields and its detail rows. The order arrives as the serialized "data"
 * extra, and its id drives a background request for the rows. On return, the rows fill a list
 * sized to its full height, and the header fields are filled from the order itself. The first load
 * shows a blocking loading dialog, while pull to refresh reruns the same task without it. Both end
 * in showResult, which dismisses the dialog, stops the refresh animation and shows either the rows
 * or a failure toast.
 */
package com.drarovik.burn.activity.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.drarovik.burn.R;
import com.drarovik.burn.adapter.OrderDetailAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.OrderDetailResult;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NonScrollListView;
import com.drarovik.burn.view.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsAct extends BaseActivity {

    private View backButton;
    private NonScrollListView listView;
    /**
     * Display-only fields; initViews disables each one.
     */
    private EditText orderNumberEdit, orderTimeEdit, nameEdit, phoneEdit,
            projectEdit, payWayEdit, priceEdit;
    /**
     * Backing list handed to the adapter before the first load.
     */
    private List<OrderDetailResult> details = new ArrayList<>();
    /**
     * The order passed in; its id is sent with the request and its fields fill the header.
     */
    private OrderResult orderResult;
    private SmartRefreshLayout refreshLayout;
    private OrderDetailAdapter adapter;

    private void initViews() {
        backButton = findViewById(R.id.iv_back_left);
        listView = findViewById(R.id.listview);

        orderNumberEdit = findViewById(R.id.et_ordernumber);
        orderTimeEdit = findViewById(R.id.et_ordertime);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        projectEdit = findViewById(R.id.et_project_name);
        payWayEdit = findViewById(R.id.et_pay_way);
        priceEdit = findViewById(R.id.et_order_price);

        refreshLayout = findViewById(R.id.refresh);

        // Disabling each field makes the edit boxes act as plain labels.
        orderNumberEdit.setEnabled(false);
        orderTimeEdit.setEnabled(false);
        nameEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        projectEdit.setEnabled(false);
        payWayEdit.setEnabled(false);
        priceEdit.setEnabled(false);
    }

    private void initListeners() {
        // Only pull to refresh is offered, because the whole detail list comes in one request.
        refreshLayout.setEnableLoadMore(false);
        // A refresh starts a new task, since an AsyncTask instance can run only once.
        refreshLayout.setOnRefreshListener(refreshlayout -> new LoadDetailsTask().execute());
        backButton.setOnClickListener(v -> finish());

        adapter = new OrderDetailAdapter(mContext, details);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order must be read before loadData, because the background task reads its id.
        readOrder();
        initViews();
        initListeners();
        loadData();
    }

    public void readOrder() {
        Intent intent = getIntent();
        orderResult = (OrderResult) intent.getSerializableExtra("data");
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The dialog stays up until showResult dismisses it, on success or failure.
        LoadingDialog.getInstance().show(mContext, getString(R.string.loading));
        new LoadDetailsTask().execute();
    }

    private void showDetails(List<OrderDetailResult> result) {
        // The list is resized after new data so every row shows inside the surrounding layout.
        adapter.setData(result);
        setListViewHeight(listView, adapter);

        orderNumberEdit.setText(orderResult.getOrderid());
        orderTimeEdit.setText(orderResult.getAdddate());
        nameEdit.setText(orderResult.getR_name());
        phoneEdit.setText(orderResult.getMobile());
        // The project name comes from the first detail row; if StringUtils2.isEmpty reports the
        // list empty, that field keeps its previous text.
        if (!StringUtils2.isEmpty(result)) {
            projectEdit.setText(result.get(0).getExam_name());
        }
        payWayEdit.setText(orderResult.getPaytype_name());
        priceEdit.setText(orderResult.getActual_price());
    }

    /**
     * Sets the list height to the sum of all row heights plus the dividers between rows, so the
     * list itself never scrolls. Each row is built and measured with an unspecified size. Example:
     * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    public void setListViewHeight(ListView listView, Adapter listAdapter) {
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty list, whose height then becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_order_details;
    }

    /**
     * 下载数据任务
     */
    private class LoadDetailsTask extends AsyncTask<String, Void, List<OrderDetailResult>> {
        /**
         * Holds the network or server message for a failed load; it starts empty.
         */
        private String errorMessage = "";

        /**
         * 后台工作任务
         *
         * @param params 任务参数。
         * @return 订单详情列表，为null则执行错误;否则执行成功。
         */
        @Override
        protected List<OrderDetailResult> doInBackground(String... params) {
            // Returns the rows on success and null when there is no network, the server reports
            // failure or any exception occurs; showResult treats null as failure.
            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                // The network check comes first, so no request is made while offline.
                if (null == app || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return null;
                }
                Map<String, Object> postParams = new HashMap<>();
                // The request sends the app's random id and this order's id.
                postParams.put("app_random_id", App.getAppRandomId());
                postParams.put("order_id", orderResult.getOrderid());
                // 转换响应结果
                HttpResponse<OrderDetailResult[]> resp = new ApiClient.ApiRequest<OrderDetailResult[]>(null, OrderDetailResult[].class).request(getResources(), R.string.api_query_orderdetail_url, postParams, mContext);
                if (resp.getSuccess()) {
                    // Arrays.asList wraps the returned array as a fixed-size list.
                    return Arrays.asList(resp.getData());
                } else {
                    errorMessage = resp.getMsg();
                }
                LogUtil.debug("下载网络异常:" + resp.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 执行结果操作
         *
         * @param result 订单详情.
         */
        @Override
        protected void onPostExecute(List<OrderDetailResult> result) {
            // Runs on the main thread, where the views can be touched.
            showResult(result);
        }

        /**
         * 显示数据
         *
         * @param result 订单详情.
         */
        protected void showResult(List<OrderDetailResult> result) {
            LogUtil.debug("前台数据处理...");
            LoadingDialog.getInstance().dismiss();
            // Only an active refresh is finished, so the first load, which used the dialog, leaves
            // the refresh layout alone.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (result != null) {
                showDetails(result);
            } else {
                ToastUtils.show("订单详情查询失败！");
            }
        }
    }
}
