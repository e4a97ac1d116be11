/*
 * Runs the phone registration screen. Sending an SMS code needs an 11-character phone entry and
 * starts a 60-second countdown, while SendSmsTask requests the code. Submitting runs checkInput,
 * then a chain of two tasks: VerifySmsTask checks the code with the server, and only if that
 * succeeds does RegisterTask create the account, save the user and open MainTabAct. The phone,
 * smsCode and password fields are filled on the UI thread before a task starts and are read by the
 * tasks in the background. The countdown's timer thread and SendSmsTask talk to the views only
 * through the handler: message 1 is a tick, 2 ends the countdown and 3 resets it after a failed
 * send.
 */
package com.drarovik.burn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.me.UserAgreementAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.RegistResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class RegisterAct extends BaseActivity{
    private View backView;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;//发送验证码按钮
    private TextView timeText;
    private TextView agreementText;//用户协议
    private TextView privacyText;//协议隐私
    private EditText passwordInput;
    private LinearLayout agreeLayout;//用户协议整体布局
    private CheckBox agreeCheckBox;
    private TextView nextStepButton;

    /**
     * Snapshots of the input boxes, which the background tasks read instead of the EditTexts.
     * sendSmsCode sets phone, and register sets all three again just before verifying.
     */
    private String phone;
    private String smsCode;
    private String password;
    /**
     * Created lazily on a send click. Handler cases 2 and 3 cancel both and set them to null, so
     * the next click builds new ones, because a cancelled java.util.Timer or TimerTask cannot be
     * scheduled again.
     */
    private Timer timer;
    private CountdownTask countdownTask;
    /**
     * Ticks since the countdown started. It is incremented on the timer thread, read by the
     * handler to show 60 - seconds, and reset to 0 when the countdown ends.
     */
    private int seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Page-open analytics event, paired with register_cancel in onDestroy.
        AnalyticsUtil.onEvent("register_page", "0");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread from posting further ticks once the screen is gone. The timer is
        // null whenever no countdown is running.
        if (timer != null) timer.cancel();
        // Sent on every destroy, including the finish() that follows a successful registration.
        AnalyticsUtil.onEvent("register_cancel", "0");
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_login_message);
        sendCodeButton = findViewById(R.id.get_sms_code_btn);
        timeText = findViewById(R.id.login_time);
        passwordInput = findViewById(R.id.et_password);
        agreeLayout = findViewById(R.id.ll_yes);
        agreeCheckBox = findViewById(R.id.checkBox);
        nextStepButton = findViewById(R.id.tv_next_step);
        agreementText = findViewById(R.id.tv_agreement);
        privacyText = findViewById(R.id.tv_privacy);

        backView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                finish();
            }
        });

        // Only the trimmed length is checked, not the characters. For example, "138 0013 800"
        // trims to 12 characters and is rejected. The countdown starts before the server answers,
        // and a failed send stops it again through message 3.
        sendCodeButton.setOnClickListener((view) -> {
            if (phoneInput.getText().toString().trim().length() != 11) {
                LogUtil.debug("请填写正确的手机号");
                ToastUtils.show("请填写正确的手机号");
            } else {
                LogUtil.debug("发送验证码");
                timeText.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.GONE);
                if (countdownTask == null) {
                    countdownTask = new CountdownTask();
                }
                if (timer == null) {
                    timer = new Timer(true);
                }
                // With a delay of 0, the first tick runs at once, so seconds becomes 1 and the
                // text shows 59 right away. The 60th tick, about 59 seconds later, sends message
                // 2.
                timer.schedule(countdownTask, 0, 1000);//开启定时器，立即执行，每次间隔1秒
                sendSmsCode();
            }
        });

        // Changes only the look of the two buttons. checkInput enforces agreement for
        // registration, and the send-code button works whether or not the box is ticked.
        // Unchecking does not reset the white text colour set on check.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    nextStepButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    sendCodeButton.setBackgroundResource(R.drawable.login_register_bg_false_xy);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    sendCodeButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    sendCodeButton.setTextColor(getResources().getColor(R.color.white));

                }
            }
        });

        nextStepButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Registration starts only when every check in checkInput passes.
                if (checkInput()) {
                    register();
                }
            }
        });

        // The user-agreement and privacy links open the same UserAgreementAct and differ only in
        // the "type" extra, "user" or "privacy".
        agreementText.setOnClickListener(view -> {//用户协议和隐私条例
            Intent intent = new Intent(mContext, UserAgreementAct.class);
            intent.putExtra("type","user");
            startActivity(intent);

        });
        privacyText.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, UserAgreementAct.class);
            intent.putExtra("type","privacy");
            startActivity(intent);

        });
    }


    /**
     * Created with no arguments during construction, on the main thread, so it is bound to the
     * main looper. Messages sent from the timer thread therefore update the views on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // For example, seconds = 5 shows "55秒".
                    timeText.setText((60 - seconds) + "秒");
                    break;
                // Countdown finished: restores the send button with a resend label, and presets
                // the countdown text for the next run. It cancels and clears the task and timer,
                // and zeroes seconds so the next click starts fresh.
                case 2:
                    timeText.setText("59秒");
                    timeText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    countdownTask.cancel();
                    countdownTask = null;
                    timer.cancel();
                    timer = null;
                    seconds = 0;
                    break;
                // Same reset as case 2, sent by SendSmsTask when the send fails, so the user can
                // retry at once instead of waiting out the countdown.
                case 3:
                    timeText.setText("59秒");
                    timeText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    countdownTask.cancel();
                    countdownTask = null;
                    timer.cancel();
                    timer = null;
                    seconds = 0;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 注册
     */
    private void register() {
        // The dialog stays open across both tasks. VerifySmsTask dismisses it on failure, and
        // RegisterTask.handleResult dismisses it otherwise.
        LoadingDialog.getInstance().show(mContext, getResources().getString(R.string.registering));
        phone = phoneInput.getText().toString().trim();
        smsCode = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // An empty String[] is passed so that the (String[]) cast in doInBackground succeeds. With
        // the raw AsyncTask, a bare execute() would supply an Object[] and fail the cast.
        new VerifySmsTask().execute(new String[0]);
    }
    /**
     * A blank errorMessage means no error was recorded. A caught exception leaves its message.
     */
    private class  RegisterTask extends AsyncTask {
        private String errorMessage = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            handleResult((RegistResult) o);
        }
        /**
         * Runs on the background thread. It returns the server's data only when the response
         * reports success. A missing network, a failed response or an exception all return null
         * and record errorMessage. An exception with a null message leaves errorMessage blank,
         * because isBlank counts null as blank.
         */
        protected RegistResult request(String... strs) {

            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return null;
                }
                Map<String, Object> params = new HashMap<>();
                // The phone number is sent as the username, along with the snapshot password and
                // the SMS code taken in register().
                params.put("username", phone);
                params.put("password", password);
                params.put("sms", smsCode);
                ApiClient.ApiRequest<RegistResult> request = new ApiClient.ApiRequest<>(null, RegistResult.class);
                HttpResponse<RegistResult> response = request.request(getResources(), R.string.api_register_url, params, mContext);
                if (response.getSuccess()) {
                    return response.getData();
                }
                errorMessage = response.getMsg();
                LogUtil.debug("下载网络异常:" + response.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
                errorMessage = e.getMessage();
            }
            return null;
        }




        /**
         * A non-blank errorMessage takes priority over any result. If both are empty, the dialog
         * closes and the page stays without a message.
         */
        protected void handleResult(RegistResult result) {
            LogUtil.debug("前台数据处理...");
            LoadingDialog.getInstance().dismiss();
            if (!StringUtils.isBlank(errorMessage)) {
                ToastUtils.show(errorMessage);
            } else {
                if (result != null) {
                    LogUtil.info("注册成功");
                    // Stores the password as typed locally, not a server value, with two empty
                    // strings in between. It then opens MainTabAct with pos 2 and finishes, so
                    // Back does not return to this form.
                    App.saveUser(result.app_random_id,result.uid,result.username,password,"","",result.mobile);
                    Intent intent = new Intent(mContext, MainTabAct.class);
                    intent.putExtra("pos",2);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    /**
     * 验证验证码
     */
    private  class  VerifySmsTask extends AsyncTask {
        private String errorMessage = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Boolean) o);
        }

        protected Boolean request(String... strs) {

            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }
                Map<String, Object> params = new HashMap<>();

                params.put("mobile", phone);
                params.put("code", smsCode);
                ApiClient.ApiRequest<Object> request = new ApiClient.ApiRequest<>(null, Object.class);
                HttpResponse<Object> response = request.request(getResources(), R.string.api_verify_sms_url, params, mContext);
                if (response.getSuccess()) {
                    return true;
                }
                errorMessage = response.getMsg();
                LogUtil.debug("失败:" + response.getMsg());
            } catch (Exception e) {
                LogUtil.error("异常:" + e.getMessage(), e);
            }
            return false;
        }




        /**
         * On success the loading dialog stays up and RegisterTask starts. On failure the dialog
         * closes and a fixed toast is shown whatever the cause; errorMessage only reaches the log.
         */
        protected void handleResult(Boolean result) {
            LogUtil.debug("前台数据处理...");

           if (result){
               LogUtil.info("验证验证码成功");
               new RegisterTask().execute(new String[0]);
           }else {
               LogUtil.info("发送验证码失败"+errorMessage);
               LoadingDialog.getInstance().dismiss();
               ToastUtils.show("验证码验证失败！");

           }
        }

    }

    /**
     * Checks run in order and the first failure toasts and returns false: agreement ticked, phone
     * exactly 11 characters, code at least 4, password at least 4, all after trimming. For
     * example, phone "13800138000" with code "123" fails at the code check. The keyboard is hidden
     * only once the agreement box has passed.
     */
    private boolean checkInput() {
        if (agreeCheckBox.isChecked()) {
            LogUtil.debug("检查登录输入框的内容...");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);//0 立刻隐藏

            if (phoneInput.getText().toString().trim().length() != 11) {
                ToastUtils.show("请输入正确的手机号");
                ToastUtils.highlight(phoneInput);
                return false;
            } else {
                if (codeInput.getText().toString().trim().length() < 4) {

                    ToastUtils.show("验证码最小不能少于四位");
                    return false;
                } else {
                    if (passwordInput.getText().toString().trim().length() < 4) {
                        ToastUtils.show("请输入4-20位非空字符");
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }else {
            ToastUtils.show("请勾选用户协议！");
            return false;
        }
    }

    /**
     * Takes its own phone snapshot because sending a code can happen before register() fills the
     * fields.
     */
    private void sendSmsCode() {
        phone = phoneInput.getText().toString().trim();
        new SendSmsTask().execute(new String[0]);
    }
    /**
     * Unlike the other tasks, this one uses ApiClient.requestString and parses the JSON itself.
     * Success needs a "success" key whose value is true. Otherwise the "message" text or a fixed
     * fallback becomes errorMessage. An exception, including a JSON parse failure, leaves
     * errorMessage as "".
     */
    private class SendSmsTask extends AsyncTask {
        private String errorMessage = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Boolean) o);
        }

        protected Boolean request(String... args) {

            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", phone);//手机号码
                params.put("state", "1");  //验证码用途状态
                String result = ApiClient.requestString(getResources(), R.string.api_user_code_sms_url, params);

                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    return true;
                } else {
                    if (jsonObject.has("message")) {
                        errorMessage = jsonObject.getString("message");
                    } else {
                        errorMessage = "服务器未响应！";
                    }
                }
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * A successful send leaves the countdown running. A failed send shows errorMessage and
         * posts message 3 to end the countdown early and bring back the send button.
         */
        protected void handleResult(Boolean result) {
            LogUtil.debug("前台数据处理...");

            if (result) {
                LogUtil.info("发送验证码成功");
            } else {
                LogUtil.info("发送验证码失败");

                ToastUtils.show(errorMessage);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it touches no views and only counts and posts messages.
     * With seconds at 59 the next run makes it 60 and posts message 2. Below 60 it posts message
     * 1.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            seconds++;
            Message msg = new Message();
            if (seconds < 60) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
            handler.sendMessage(msg);
        }
    }
}
