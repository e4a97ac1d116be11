/*
 * Confirms an order passed in through the intent and pays for it with Alipay or WeChat Pay.
 * onCreate registers with EventBus, sets up the WeChat API object, reads the order, binds views
 * and loads the order's line items, which then fill the list, the total and the buyer's saved name
 * and phone. The buy button validates input and asks the server to start payment for the chosen
 * type. Alipay results come back through PayHandler on the main thread, while WeChat results
 * arrive later as a WxPayEvent. onDestroy clears pending handler messages, unregisters from
 * EventBus and cancels requests tagged with this activity.
 */
package com.drarovik.burn.activity.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.drarovik.burn.R;
import com.drarovik.burn.adapter.OrderDetailAdapter;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.OrderDetailResult;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.bean.PayResult;
import com.drarovik.burn.bean.WxpayResult;
import com.drarovik.burn.event.PaySuccessEvent;
import com.drarovik.burn.event.WxPayEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.NonScrollListView;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderAct extends BaseActivity {
    private View backButton;
    private EditText orderNumberEdit;
    private EditText orderTimeEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText projectNameEdit;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private LinearLayout alipayLayout;
    private LinearLayout wechatLayout;
    private TextView totalPriceView;
    private TextView sureBuyView;
    private OrderResult order;
    private NonScrollListView orderListView;
    private OrderDetailAdapter orderAdapter;
    /**
     * Created in bindViews; launchAlipay's worker thread uses it to bring the payment result back
     * to the main thread.
     */
    private PayHandler handler ;
    private SmartRefreshLayout refreshLayout;
    private List<OrderDetailResult> orderDetails = new ArrayList<>();

    private String phone="";
    private String realName ="";
    //支付方式，1，支付宝，2微信支付
    private String payType="1";
    /**
     * Public and static, so other classes can reach it; each onCreate replaces it with a newly
     * registered instance.
     */
    public static IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        LogUtil.debug("微信appid=YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Order matters: the order must be read before initData requests its details, and views
        // must be bound before setListeners attaches the adapter and click handlers.
        parseOrderExtra();
        bindViews();
        setListeners();
        initData();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_confirm_order;
    }

    /**
     * 启动方法
     * 由intent传递相关的数据
     */
    public void parseOrderExtra(){
        // When the extra is absent, the method returns and order keeps its initial null.
        if (getIntent().getSerializableExtra("data")==null){
            return;
        }else{
            order = (OrderResult) getIntent().getSerializableExtra("data");
        }

    }

    @Override
    protected void onDestroy() {
        // Dropping pending PayHandler messages stops an Alipay result from reaching this screen
        // after it is destroyed; every OkGo request here is tagged with this activity, so
        // cancelTag stops those still in flight.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void bindViews() {
        backButton =   findViewById(R.id.iv_back_left);
        orderNumberEdit = findViewById(R.id.et_ordernumber);
        orderTimeEdit = findViewById(R.id.et_ordertime);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        projectNameEdit = findViewById(R.id.et_project_name);

        alipayCheck = findViewById(R.id.cb_alipay_pay);
        wechatCheck = findViewById(R.id.cb_wechat_pay);
        alipayLayout = findViewById(R.id.ll_alipay_pay);
        wechatLayout = findViewById(R.id.ll_wechat_pay);
        totalPriceView = findViewById(R.id.tv_total_price);
        sureBuyView = findViewById(R.id.tv_sure_buy);
        refreshLayout = this.findViewById(R.id.refresh);
        orderListView = this.findViewById(R.id.listview);

        // Order number, time and project name are display-only; the user can change only the name,
        // the phone and the pay type.
        orderNumberEdit.setEnabled(false);
        orderTimeEdit.setEnabled(false);
        projectNameEdit.setEnabled(false);
        alipayCheck.setEnabled(true);
        wechatCheck.setEnabled(true);
        // The handler is created here on the main thread, so its messages are handled on the main
        // looper.
        handler =new PayHandler(this);

    }

    private void setListeners() {
        //创建adapter
        orderAdapter= new OrderDetailAdapter(mContext,orderDetails);
        orderListView.setAdapter(orderAdapter);
        //返回键
        backButton.setOnClickListener(v -> {
            ConfirmOrderAct.this.finish();
        });
        // Each checkbox and its row set payType the same way, checking their own box and clearing
        // the other.
        alipayCheck.setOnClickListener(v -> {
            payType = "1";
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(true);
        });
        wechatCheck.setOnClickListener(v -> {
            payType= "2";
            wechatCheck.setChecked(true);
            alipayCheck.setChecked(false);
        });

        alipayLayout.setOnClickListener(v -> {
            payType = "1";
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(true);
        });
        wechatLayout.setOnClickListener(v -> {
            payType= "2";
            wechatCheck.setChecked(true);
            alipayCheck.setChecked(false);
        });
        sureBuyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Validation runs first, so bad input starts neither the loading dialog nor a
                // payment request.
                if (validateInput()) {
                    submitOrder();
                }
            }
        });


        //禁止上拉
        this.refreshLayout.setEnableLoadMore(false);
        //向下刷新
        this.refreshLayout.setOnRefreshListener(refreshlayout -> loadOrderDetails());

    }
    private void initData() {
        loadOrderDetails();
    }

    //微信支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxpayEvent(WxPayEvent event) {
        if (event != null) {
            switch (event.errCode) {
                case 0:
                    //支付成功
                    ToastUtils.show("微信支付成功");
                    EventBus.getDefault().post(new PaySuccessEvent());
                    LogUtil.debug("微信支付成功...");
                    ConfirmOrderAct.this.finish();
                    break;
                case -1:
                    ToastUtils.show("微信支付失败，请尝试其他支付方式");
                    LogUtil.debug( "微信支付失败，请尝试其他支付方式...");
                    break;
                case -2:
                    ToastUtils.show("微信支付失败或取消");
                    LogUtil.debug( "微信支付失败或取消...");
                    break;

                default:
                    //支付失败
                    ToastUtils.show("微信支付失败或取消");
                    LogUtil.debug("微信支付失败或取消...");

            }

        }

    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Name and phone are stored in fields before the request. The loading dialog shown here is
        // dismissed by launchAlipay or launchWechatPay, or directly on the WeChat early returns.
        AnalyticsUtil.onEvent("buy_confirm", "0");
        realName = nameEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();

        showLoadingDialog("拼命加载中...");
        if ("1".equals(payType)){
            //支付宝支付
            payWithAlipay( realName, phone);
        }else if ("2".equals(payType)){
            //微信支付
            if (wxApi.isWXAppInstalled()) {
                // WeChat Pay goes ahead only when WeChat is installed and its reported API level
                // is at least this constant; either failure closes the dialog and returns with a
                // toast.
                if ( wxApi.getWXAppSupportAPI() < 570425345) {
                    dismissLoadingDialog();
                    ToastUtils.show("您安装的微信版本太低，请安装最新版本...");
                    return;
                }
            } else {
                dismissLoadingDialog();
                ToastUtils.show("您还没有安装微信" );
                return;
            }
            //开始微信支付
            payWithWechat(realName, phone);
        }

    }
    /**
     * Hides the soft keyboard, then requires a trimmed phone of exactly 11 characters and a
     * non-empty name. For example, a 10-character phone fails before the name is checked, and the
     * characters themselves are never checked.
     */
    private boolean validateInput() {
        LogUtil.debug("检查登录输入框的内容...");

        View  view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (phoneEdit.getText().toString().trim().length() !=11){
            ToastUtils.show("请检查手机号输入是否正确！");
            return false;
        }
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())){
            ToastUtils.show("请输入名字！");
            return false;
        }
        return  true;

    }
    @SuppressLint("SetTextI18n")
    public void showOrderDetails(List<OrderDetailResult> orderDetails){
        orderAdapter.setData(orderDetails);
        setListViewHeight(orderListView,orderAdapter);

        // order comes from the intent extra, so the number and time shown are the values passed
        // in, not values from the detail response.
        orderNumberEdit.setText(order.getOrderid());
        orderTimeEdit.setText(order.getAdddate());
        if (!StringUtils2.isEmpty(orderDetails)){
            // The project name is taken from the first item only.
            projectNameEdit.setText(orderDetails.get(0).getExam_name());
            double totalPrice =0;
            for (OrderDetailResult data : orderDetails) {
                // Each price is parsed from text, so a null or non-numeric price throws here. For
                // prices 0.1 and 0.2 the sum is 0.30000000000000004; times 100 it is
                // 30.000000000000004, which rounds to 30 and shows as 0.3元.
                totalPrice+=Double.valueOf(data.getPrice());
            }
            // Rounded to the cent, as summing doubles leaves stray digits (0.1 + 0.2).
            totalPriceView.setText(String.valueOf(Math.round(totalPrice * 100) / 100.0)+"元");
        }
        //获取手机、名字; a refresh keeps what the user typed
        if (nameEdit.length() == 0) nameEdit.setText( AnalyticsUtil.getInstance(mContext).getString("realname"));
        if (phoneEdit.length() == 0) phoneEdit.setText( AnalyticsUtil.getInstance(mContext).getString("moblie"));

}


    /**
     * Fixes the list height so every row is visible at once. Each row is built and measured with
     * unspecified specs, the heights are summed, and one divider is added between each pair of
     * rows. For 3 rows of 100 px and a 2 px divider the height is 300 + 2*2 = 304; an empty
     * adapter gives 0.
     */
    public void setListViewHeight(ListView listView, Adapter  adapter) {
        if (adapter == null) {
            return;
        }
        // 固定列表高度
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listViewItem = adapter.getView(i, null, listView);
            listViewItem.measure(0, 0);
            // 计算子项View的宽，高
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height设置ListView完全显示需要的高度
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        //设置高度
        listView.setLayoutParams(params);

    }
    /**
     * 开始微信支付
     * @param phone 手机号
     * @param realName 真实姓名
     */
    private void payWithWechat(String realName, String phone) {
        // Both pay methods post the same startPay parameters and differ only in payType and the
        // data type expected back. The price sent is the order's actual price from the intent, not
        // the total shown on screen.
        HttpParams params = new HttpParams();
        params.put("app_random_id", App.getAppRandomId());
        params.put("order_id", order.getOrderid());
        params.put("price", order.getActual_price());
        params.put("pay_type", payType);
        params.put("real_name",realName);
        params.put("mobile", phone);
        OkGo.<HttpResponse<WxpayResult>>post("https://api.exam-app.example/app/Order/startPay")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<HttpResponse<WxpayResult>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<WxpayResult>> response) {
                        // A failed request also calls launchWechatPay, with null, so the loading
                        // dialog is dismissed in both outcomes.
                        launchWechatPay(response.body().getData());
                    }

                    @Override
                    public void onError(Response<HttpResponse<WxpayResult>> response) {
                        super.onError(response);
                        launchWechatPay(null);
                    }
                });

    }

    private void launchWechatPay( WxpayResult wxpayResult) {
        this.dismissLoadingDialog();
        if (!StringUtils2.isEmpty(wxpayResult)) {
            LogUtil.debug("返回的应用id=" + wxpayResult.appid + "\n本身的应用id=YOUR_WECHAT_APP_ID");
            // The app id sent is the one registered in onCreate; the appid in the server reply is
            // only logged.
            String appId = "YOUR_WECHAT_APP_ID";
            //创建微信请求实体
            PayReq req = new PayReq();

            req.appId = appId;  // 微信开放平台审核通过的应用APPID

            //后台支付的参数
            req.partnerId = wxpayResult.partnerid;// 微信支付分配的商户号
            req.prepayId = wxpayResult.prepayid;  // 预支付订单号
            req.packageValue = "Sign=WXPay";
            req.nonceStr = wxpayResult.noncestr; // 随机字符串
            req.timeStamp = wxpayResult.timestamp;// 时间戳
            req.sign = wxpayResult.sign;  // 签名

            //将请求传递给微信
            wxApi.sendReq(req);
        } else {
            ToastUtils.show("支付失败");
        }

    }


    /**
     * 开始支付宝支付
     *
     * @param phone 手机号
     * @param realName 真实姓名
     */
    private void payWithAlipay(String realName, String phone) {
        HttpParams params = new HttpParams();
        params.put("app_random_id", App.getAppRandomId());
        params.put("order_id", order.getOrderid());
        params.put("price", order.getActual_price());
        params.put("pay_type", payType);
        params.put("real_name",realName);
        params.put("mobile", phone);
        OkGo.<HttpResponse<String>>post("https://api.exam-app.example/app/Order/startPay")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<HttpResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<String>> response) {
                        // getData holds the order string for the Alipay SDK; empty or null data,
                        // including from any request error, ends in the 支付失败 toast.
                        launchAlipay(response.body().getData());
                    }

                    @Override
                    public void onError(Response<HttpResponse<String>> response) {
                        super.onError(response);
                        launchAlipay(null);
                    }
                });

    }

    /**
     * 支付
     *
     * @param payInfo 支付信息
     */
    private void launchAlipay(String payInfo) {
        this.dismissLoadingDialog();

        if (!TextUtils.isEmpty(payInfo)) {
            // payV2 runs on a new thread so the main thread is not held while it works; its result
            // map goes to handler as message 1 and is read on the main thread.
            Runnable payRunnable = () -> {
                PayTask alipay = new PayTask(ConfirmOrderAct.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            ToastUtils.show("支付失败！");
        }
    }

    /**
     * Success and error both end in onOrderDetailsLoaded, so the refresh and loading indicators
     * are cleared either way.
     */
    private void loadOrderDetails( ) {
        HttpParams params = new HttpParams();
        params.put("app_random_id", App.getAppRandomId());
        params.put("order_id", order.getOrderid());
        //获取订单详情数据
        OkGo.<HttpResponse<List<OrderDetailResult>>>post("https://api.exam-app.example/app/Order/order_details")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<HttpResponse<List<OrderDetailResult>>>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<OrderDetailResult>>> response) {
                        onOrderDetailsLoaded(response.body().getData());
                    }

                    @Override
                    public void onError(Response<HttpResponse<List<OrderDetailResult>>> response) {
                        super.onError(response);
                        onOrderDetailsLoaded(null);
                    }
                });
    }

    /**
     * Message 1 carries Alipay's raw result map, which is wrapped in a PayResult and branched on
     * its status; the 8000 status and all unmatched statuses only show a toast.
     */
    private class PayHandler extends Handler {
        private WeakReference<BaseActivity> activityRef;
        public PayHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Runnable checkResultRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The success path posts message 3 from a short-lived thread, so
                                // success is handled as a separate, later message on the main
                                // looper.
                                handler.sendEmptyMessage(3);
                           }
                        };
                        Thread checkResultThread = new Thread(checkResultRunnable);
                        checkResultThread.start();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        LogUtil.debug("支付结果确认中...");
                        Toast.makeText(ConfirmOrderAct.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他支付状态都视为支付失败
                        Toast.makeText(ConfirmOrderAct.this, "支付失败", Toast.LENGTH_SHORT).show();
                        LogUtil.debug( "支付失败...");
                    }
                }
                break;
                case 2: {
                    Toast.makeText(ConfirmOrderAct.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    LogUtil.debug( "检查结果为：" + msg.obj);
                }
                break;
                case 3: {
                    Toast.makeText(ConfirmOrderAct.this, "支付成功!", Toast.LENGTH_SHORT).show();
                    LogUtil.debug( "支付成功...");
                    // Sets RESULT_OK for the caller, posts PaySuccessEvent for listeners and opens
                    // MeOrderAct with pos 1.
                    ConfirmOrderAct.this.setResult(Activity.RESULT_OK);
                    //支付成功
                    EventBus.getDefault().post(new PaySuccessEvent());
                    Intent intent = new Intent(ConfirmOrderAct.this, MeOrderAct.class);
                    intent.putExtra("pos", 1);
                    ConfirmOrderAct.this.startActivity(intent);
                }
                break;
                case 4: {
                    Toast.makeText(ConfirmOrderAct.this, "支付失败!", Toast.LENGTH_SHORT).show();
                    LogUtil.debug( "支付失败...");
                }
                break;
                default:
                    break;
            }
        }
    }



    /**
     * Ends both the pull refresh and the loading dialog. A null list, which every request error
     * produces, disables the buy button so payment cannot start without loaded details; a later
     * successful refresh enables it again.
     */
    private void onOrderDetailsLoaded(List<OrderDetailResult> orderDetails) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        LoadingDialog.getInstance().dismiss();
        if (orderDetails != null) {
            sureBuyView.setEnabled(true);
            showOrderDetails(orderDetails);
        } else {
            sureBuyView.setEnabled(false);
            ToastUtils.show( "获取订单详情失败");
        }
    }
}
