/*
 * Runs a phone-number verification screen. The user enters an 11-character number, requests an SMS
 * code, and then submits the code to the server for checking before the number is bound to an
 * account. The intent's "type" extra picks the flow and sets the state and openId values sent with
 * each request. Each send-code click schedules a one-second timer task, and a main-thread handler
 * turns its ticks into a countdown label, restoring the send button after 60 ticks or a failed
 * send. After a successful check, type 3 binds the phone directly; other types register first when
 * the server reports a new account, then open the next screen.
 */
package com.drarovik.burn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.MyActionBar;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class BindPhoneAct extends BaseActivity {

    private View backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView timerText;
    private TextView nextButton;
    private MyActionBar actionBar;

    /**
     * Counts ticks of the running countdown. The timer thread increments it and the main thread
     * reads and resets it, so it is atomic. It is reset to 0 when the countdown ends or the send
     * fails, so the next countdown starts from zero.
     */
    private final AtomicInteger elapsedSeconds = new AtomicInteger();
    /**
     * Daemon timer created in initViews and cancelled in onDestroy. Every accepted send-code click
     * schedules a fresh CountdownTask on it.
     */
    private Timer timer;
    /**
     * Holds the most recently scheduled task so the handler can cancel it on message 2 or 3. Only
     * tasks started by a click ever post those messages.
     */
    private CountdownTask countdownTask;
    /**
     * Written on the main thread just before a background task starts, then read inside
     * doInBackground.
     */
    private String phone = "";
    private String code = "";
    /**
     * Set by VerifySmsTask on its worker thread and read in onVerifyResult, which runs after
     * doInBackground returns.
     */
    private boolean isNewAccount;
    /**
     * Filled only for type 3, from the "data" extra.
     */
    private LoginResult loginResult;
    /**
     * 绑定的类型  1、2:第三方登录绑定手机  3:自己登录绑定手机  4：修改手机号
     */
    private int bindType = 0;
    /**
     * Filled only for types 1 and 2. It is sent as "openId" to both verification and third-party
     * registration.
     */
    private String openId = "";
    /**
     1 自己登录绑定手机号
     3 第三方登录绑定手机号
     */
    private String state = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent data must be read before initViews, because initViews checks bindType == 4 to set
        // the title.
        loadIntentData();
        initViews();
        setListeners();
    }

    private void loadIntentData() {

        // A missing extra gives 0. Types 0 and 4 match neither branch, so state stays "1" and
        // openId stays "".
        bindType = getIntent().getIntExtra("type",0);
        if (bindType == 1 || bindType == 2) {
            // getStringExtra returns null when the extra is absent, replacing the "" default.
            openId = getIntent().getStringExtra("openid");
            state = "3";
        } else if (bindType == 3) {
            // 自己登录绑定手机
            loginResult = (LoginResult) getIntent().getSerializableExtra("data");
            state = "1";
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                BindPhoneAct.this.finish();
            }
        });

        sendCodeButton.setOnClickListener(v -> {
            // Only the trimmed length is tested. For example, " 13800000000 " trims to 11
            // characters and passes, while 10 characters are rejected with a toast and no timer
            // starts.
            if (!(phoneInput.getText().toString().trim().length() == 11)) {
                LogUtil.debug("请填写正确的手机号");
                ToastUtils.show("请填写正确的手机号");
                return;
            }
            // Hiding the button while the countdown runs prevents another send until the handler
            // shows it again.
            timerText.setVisibility(View.VISIBLE);
            sendCodeButton.setVisibility(View.GONE);
            countdownTask = new CountdownTask();
            // A delay of 0 makes the first tick run at once, so the counter becomes 1 and the
            // label reads 59秒 immediately, then drops by one each second.
            timer.schedule(countdownTask, 0, 1000);  //开启定时器 1进行规定延时时间  2每隔多少毫秒
            sendSmsCode();
        });
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // This listener checks only a non-empty phone and a trimmed code of at least 4
                // characters. The watcher below decides whether the button is enabled at all.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    ToastUtils.highlight(phoneInput);
                    ToastUtils.show("请输入手机号！");
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText())
                        || codeInput.getText().toString().trim().length()<4) {
                    ToastUtils.highlight(codeInput);
                    ToastUtils.show("请输入正确的验证码！");
                } else {
                    // These untrimmed values are overwritten by trimmed ones inside verifyCode.
                    phone = phoneInput.getText().toString();
                    code = codeInput.getText().toString();
                    verifyCode();
                }
            }
        });

        TextWatcher nextStepWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits to either field re-evaluate this state. It needs at least 4 code
                // characters and a trimmed phone length of exactly 11.
                if (codeInput.getText().toString().length()>=4
                        && phoneInput.getText().toString().trim().length() == 11) {
                    nextButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One watcher is shared by both fields, so editing either one re-evaluates the button.
        codeInput.addTextChangedListener(nextStepWatcher);
        phoneInput.addTextChangedListener(nextStepWatcher);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_left);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_login_message);
        sendCodeButton = findViewById(R.id.get_sms_code_btn);
        timerText = findViewById(R.id.login_time);
        nextButton = findViewById(R.id.tv_next_step);
        actionBar = findViewById(R.id.myBar);
        if (bindType == 4) {
            actionBar.setTitle("修改手机");
        }
        // Passing true makes the timer thread a daemon, so it does not keep the process alive on
        // its own.
        timer = new Timer(true);
    }

    // 发送验证码
    private void sendSmsCode() {
        // The background task reads this field.
        phone = phoneInput.getText().toString().trim();
        // The request runs on an AsyncTask worker. Its result comes back on the main thread
        // through onPostExecute.
        new SendSmsTask().execute();
    }

    // 验证验证码
    private void verifyCode() {
        // The dialog is dismissed in onVerifyResult on failure and in onRegistResult after
        // registration.
        LoadingDialog.getInstance().show(mContext, getResources().getString(R.string.submiting));
        phone = phoneInput.getText().toString().trim();
        code = codeInput.getText().toString().trim();
        new VerifySmsTask().execute();
    }

    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Tracing the counts: ticks 1 through 59 send what=1, showing 59秒 down to 1秒. Tick 60
            // sends what=2 and ends the countdown.
            int elapsed = elapsedSeconds.incrementAndGet();

            // The timer thread does not touch views. It posts a message for the handler to apply
            // on the main thread.
            Message message = new Message();

            if (elapsed < 60) {
                message.what = 1;
            } else {
                message.what = 2;
            }
            handler.sendMessage(message);
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The label is computed from the current counter. For example, an elapsed
                    // value of 5 shows "55秒".
                    timerText.setText(60 - elapsedSeconds.get() + "秒");
                    break;
                case 2:
                    // Ends the countdown after 60 ticks. The label is preset for the next run and
                    // hidden, the button returns as a resend button, the task is cancelled, and
                    // the counter is cleared. The Timer itself stays alive for the next task.
                    timerText.setText("59秒");
                    timerText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    countdownTask.cancel();
                    elapsedSeconds.set(0);
                    break;
                case 3:
                    // Posted by SendSmsTask when sending fails. It performs the same reset,
                    // cutting the countdown short so the user can retry at once.
                    timerText.setText("59秒");
                    timerText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    countdownTask.cancel();
                    elapsedSeconds.set(0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 发送验证码网络请求
    private class SendSmsTask extends AsyncTask<String, Object, Boolean> {
        private String errorMessage = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // If the application context is missing or the network check fails, the task stops
                // before any request and reports the network-failure string.
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("mobile", phone);
                // State is "3" for types 1 and 2 and "1" otherwise.
                params.put("state", state);
                // 发送网络请求
                String jsonString = ApiClient.requestString(getResources(), R.string.api_user_code_sms_url, params);
                // 解析数据
                JSONObject object = new JSONObject(jsonString);
                // The call succeeds only when "success" is present and true. Otherwise the server
                // message is used, or a fixed text. An exception gives its message.
                if (object.has("success") && object.getBoolean("success")) {
                    return true;
                } else if (object.has("message")) {
                    errorMessage = object.getString("message");
                } else {
                    errorMessage = "服务器未响应！";
                }
            } catch (Exception ex) {
                LogUtil.error("异步线程下载数据异常:" + ex.getMessage(), ex);
                // Any failure while requesting or parsing, including invalid JSON, ends here and
                // returns false.
                errorMessage = ex.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSmsSent(result);
        }

        protected void onSmsSent(Boolean result) {
            LogUtil.debug("前台数据处理...");
            // On success the countdown keeps running. On failure the toast shows the collected
            // message, and message 3 resets the send controls.
            if (result) {
                LogUtil.info("发送验证码成功");
            } else {
                LogUtil.info("发送验证码失败");
                ToastUtils.show(errorMessage);
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }
    }

    // 验证验证码的网络请求
    private class VerifySmsTask extends AsyncTask<String, Object, Boolean> {
        private String errorMessage = "";


        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }
                // 添加参数
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", phone);
                params.put("code", code);
                // bindType is sent as a number. openId is whatever loadIntentData left, often "".
                params.put("type", bindType);
                params.put("openId", openId);
                // 创建API请求客户端
                ApiClient.ApiRequest<Object> request = new ApiClient.ApiRequest<>(null, Object.class);
                HttpResponse<Object> response = request.request(getResources(), R.string.api_verify_sms_url, params, mContext);
                if (response.getSuccess()) {
                    // The data is deserialized as a plain Object, so only its string form is
                    // searched.
                    String data = response.getData().toString();
                    // The index is only logged. The decision below uses contains.
                    int newAccountIndex = data.indexOf("new_acount=");
                    Log.d("index", "doInBackground: indexOffff  "+newAccountIndex);
                    // A new account is detected by the text "new_acount=true" appearing in the
                    // data's toString. The spelling is as the code matches it. A number that
                    // already has an account is verified too.
                    if (data.contains("new_acount=true")) {
                        isNewAccount = true;
                        return true;
                    } else {
                        isNewAccount = false;
                        return true;
                    }
                } else {
                    errorMessage = response.getMsg();
                    LogUtil.debug("失败:" + response.getMsg());
                }
            } catch (Exception ex) {
                // An exception returns false. onVerifyResult then shows a fixed toast rather than
                // errorMessage.
                LogUtil.error("异常:" + ex.getMessage(), ex);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            onVerifyResult(result);
        }

        protected void onVerifyResult(Boolean result) {
            LogUtil.debug("前台数据处理...");
            if (result) {
                LogUtil.info("验证验证码成功");

                // For example, type 3 always binds directly. Type 1 with "new_acount=true"
                // registers first, and type 1 without it binds directly.
                if (bindType == 3) {
                    // 自己登录，直接绑定手机号
                    bindPhone(phone);
                } else {
                    // 第三方登录使用未注册过的手机号，需要先注册
                    if (isNewAccount) {
                        new ThirdRegistTask().execute();
                    } else {
                        bindPhone(phone);
                    }
                }
            } else {
                LogUtil.info("发送验证码失败" + errorMessage);
                LoadingDialog.getInstance().dismiss();
                ToastUtils.show("验证码验证失败！");
            }
        }
    }

    private void bindPhone(final String mobile) {
        // The request is tagged with this activity so OkGo can identify it by tag. The random id
        // and mobile are sent as form parameters.
        OkGo.<HttpResponse>post("https://api.app.example/app/user/bind_mobile")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("mobile", mobile)
                .execute(new JsonCallback<HttpResponse>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse> response) {
                        if (response.body().getSuccess()) {
                            // The number is stored under the key "moblie", spelled exactly this
                            // way; readers must use the same key.
                            AnalyticsUtil.getInstance(mContext).putString("moblie", mobile);
                            // A successful bind opens the main tab screen and closes this one.
                            openActivity(MainTabAct.class);
                            finish();
                        } else {
                            // A failed bind stays on this screen. It shows the server message only
                            // when that message is non-empty.
                            if (!StringUtils2.isEmpty(response.body().getMsg())) {
                                ToastUtils.show(response.body().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse> response) {
                        super.onError(response);
                        // Shows the message of the exception carried by the failed response.
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }

    private class ThirdRegistTask extends AsyncTask<String, Object, LoginResult> {
        private String errorMessage = "";

        @Override
        protected LoginResult doInBackground(String... strings) {
            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                }
                // 添加参数
                Map<String, Object> params = new HashMap<>();
                // Registration sends the verified phone with openId and type. Its result is
                // deserialized into a LoginResult.
                params.put("mobile", phone);
                params.put("openId", openId);
                params.put("type", bindType);
                // 创建API请求客户端
                ApiClient.ApiRequest<LoginResult> request = new ApiClient.ApiRequest<>(null, LoginResult.class);
                HttpResponse<LoginResult> response = request.request(getResources(),
                        R.string.api_third_regist_url, params, mContext);
                if (response.getSuccess()) {

                    // A successful response with null data reaches onRegistResult as null and is
                    // handled like a failure.
                    return response.getData();
                } else {
                    errorMessage = response.getMsg();
                    LogUtil.debug("下载网络异常:" + response.getMsg());
                }
            } catch (Exception ex) {
                LogUtil.error("异步线程下载数据异常:" + ex.getMessage(), ex);
            }
            // A null result tells onRegistResult the registration did not produce a login.
            return null;
        }

        @Override
        protected void onPostExecute(LoginResult result) {

            onRegistResult(result);
        }

        protected void onRegistResult(LoginResult result) {
            LogUtil.debug("前台数据处理...");
            // Dismisses the dialog opened by verifyCode, whether or not registration succeeded.
            LoadingDialog.getInstance().dismiss();
            if (result != null) {
                // The login result is saved before the next screen opens, then this screen
                // finishes.
                App.saveLoginResult(result);
                startActivity(new Intent(mContext, BindPhone2Act.class));
                finish();
            } else {
                // A blank message, for example after an exception, shows no toast, and the user
                // stays on this screen.
                if (!StringUtils.isBlank(errorMessage)) {
                    ToastUtils.show(errorMessage);
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops pending countdown ticks from posting to the handler after the
        // screen is gone.
        timer.cancel();
    }
}
