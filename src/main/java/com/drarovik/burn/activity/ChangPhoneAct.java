/*
 * Walks the user through changing the bound mobile number in two stages on one screen: first an
 * SMS code for the stored number is verified, then the form is reset so a new number can be
 * entered, and its code is verified before the server binds it. The stage is read from the
 * next-step button's label, so the relabelling in resetForm is what moves the screen forward. A
 * daemon Timer runs a one-second CountdownTask that only counts in a shared AtomicInteger and
 * posts messages. A main-thread Handler reacts to those messages by updating the send-code button
 * and stopping the countdown. After a successful bind the new number is saved locally under the
 * key it was loaded from, and the screen closes.
 */
package com.drarovik.burn.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.ClearEditText;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 修改手机号
 */

public class ChangPhoneAct extends BaseActivity {


    /**
     * Counts the ticks of the current countdown. The timer thread writes it and the main thread
     * reads and resets it, hence an atomic. It is set back to 0 whenever a task is cancelled, so
     * the next countdown starts again from 60.
     */
    private final AtomicInteger seconds = new AtomicInteger();// 记录计时器走过的秒数
    /**
     * Created as a daemon timer in bindViews and cancelled in onDestroy; the same Timer is reused
     * for every countdown, each with a fresh task.
     */
    private Timer timer;// 定时器，60s定时
    /**
     * The countdown last scheduled, or null before the first code request; kept so a new request
     * or resetForm can cancel it.
     */
    private CountdownTask task;// 计时器task

    /**
     * Number read from local storage at start. The first stage verifies this number, and a new
     * number must differ from it.
     */
    private String oldPhone;

    private ClearEditText cet_phone;
    private TextView tv_get_yzm;
    private TextView tv_next_step;
    private ClearEditText cet_yzm;
    private ImageView backButton;
    private TextView tv_phone;

    @Override
    protected int getContentView() {
        return R.layout.activity_changephone;
    }


    @Override
    protected void initEvery() {

        // Views must be bound and the timer created before the stored number is loaded into them
        // and the listeners, which schedule on the timer, are attached.
        bindViews();

        loadOldPhone();

        bindListeners();

    }

    private void bindListeners() {

        tv_get_yzm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                final String phone = cet_phone.getText().toString().trim();

                // Only the length is checked, so a 10-digit entry is rejected here with no request
                // sent.
                if (phone.length() != 11) {
                    LogUtil.debug("请填写正确的手机号");
                    ToastUtils.show("请填写正确的手机号");
                    return;
                }

                // resetForm sets the label "确 定", so this check applies only in the new-number
                // stage; in the first stage the locked field holds the old number.
                if (tv_next_step.getText().equals("确 定") && cet_phone.getText().toString().trim().equals(oldPhone)) {
                    ToastUtils.show("新手机号不能与原手机号重复！");
                    return;
                }

                // Made clickable again when the request fails, when the countdown reaches zero, or
                // when a verify call finishes.
                tv_get_yzm.setClickable(false);
                // Success only logs the body. The countdown below starts without waiting for the
                // reply, and a failure makes the button clickable again.
                OkGo.<Object>get("https://api.quizapp.example/app/basic/sms")
                        .tag(this)
                        .params("mobile", phone)
                        .params("state", 3)
                        .execute(new JsonCallback<Object>(ChangPhoneAct.this) {
                            @Override
                            public void onSuccess(Response<Object> response) {
                                LogUtil.debug(" - Response  " + response.body().toString());
                            }

                            @Override
                            public void onError(Response<Object> response) {
                                ToastUtils.show("获取验证码失败！");
                                tv_get_yzm.setClickable(true);
                            }
                        });


                // 停掉上一次仍在运行的倒计时
                if (task != null) {
                    task.cancel();
                    seconds.set(0);
                }
                // A delay of 0 fires the first tick at once, so the label reads 59秒 immediately
                // rather than 60秒; later ticks follow every 1000 ms.
                task = new CountdownTask();
                timer.schedule(task, 0, 1000);
            }
        });

        //下一步
        tv_next_step.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The code is not trimmed; only an empty field is rejected before the request.
                String code = cet_yzm.getText().toString();
                if (StringUtils2.isEmpty(code)) {
                    ToastUtils.highlight(cet_yzm);
                    ToastUtils.show("请输入正确的验证码！");
                    return;
                }

                // The label picks the stage. The initial "下一步" verifies the code against the
                // stored number, and any other label, such as the "确 定" set by resetForm, verifies
                // the newly typed number.
                if (tv_next_step.getText().equals("下一步")) {
                    verifyOldPhone(code);
                } else {
                    final String phone = cet_phone.getText().toString().trim();
                    verifyNewPhone(phone, code);
                }
            }
        });

        backButton.setOnClickListener(view -> finish());
    }

    /**
     * Moves the screen into the new-number stage once the old number is verified. It stops any
     * countdown, unlocks and clears the number field, and relabels the next-step button, which
     * switches both click handlers to their second-stage checks.
     */
    private void resetForm() {
        if (task != null) {
            task.cancel();
            seconds.set(0);
        }
        tv_phone.setText("新手机号：");
        cet_phone.setEnabled(true);
        cet_phone.setText("");
        cet_phone.setHint("请输入新的手机号码");

        cet_yzm.setText("");
        cet_yzm.setHint("输入验证码");

        tv_next_step.setText("确 定");
        tv_get_yzm.setText("获取验证码");
        tv_get_yzm.setClickable(true);

        cet_phone.requestFocus();
    }

    /**
     * The key "moblie" is read here and written in bindMobile, so the two spellings must match.
     * The field is locked because the first stage must verify the stored number.
     */
    private void loadOldPhone() {
        oldPhone = AnalyticsUtil.getInstance(mContext).getString("moblie");
        cet_phone.setText(oldPhone);
        cet_phone.setEnabled(false);
        cet_yzm.requestFocus();
    }

    private void bindViews() {
        cet_phone = findViewById(R.id.cet_phone);
        tv_get_yzm = findViewById(R.id.tv_get_yzm);

        tv_next_step = findViewById(R.id.tv_next_step);
        cet_yzm = findViewById(R.id.cet_yzm);
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);

        tv_phone = findViewById(R.id.tv_phone);
        backButton = findViewById(R.id.iv_back_left);

    }


    /**
     * 计时器
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, the only place the button is touched. what 1 shows the
            // remaining seconds, e.g. elapsed 15 gives "45秒". what 2 ends the countdown and allows
            // sending again. what 3 only stops it and is never posted by CountdownTask.
            switch (msg.what) {
                case 1:
                    tv_get_yzm.setText((60 - seconds.get()) + "秒");
                    break;
                case 2:
                    tv_get_yzm.setText("重新发送");
                    tv_get_yzm.setClickable(true);
                    task.cancel();
                    seconds.set(0);
                    break;
                case 3:
                    task.cancel();
                    seconds.set(0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the timer thread, so it never touches views; each tick bumps the counter and posts a
     * message. Ticks 1 to 59 show 59秒 down to 1秒, and tick 60 posts what 2, whose handler cancels
     * this task.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {

            int elapsed = seconds.incrementAndGet();
            Message msg = new Message();
            if (elapsed < 60) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 验证新手机号
     */
    public void verifyNewPhone(final String phone, final String yzm) {

        // Only a success reply leads on to bindMobile; otherwise the server's message is shown and
        // the form stays in the second stage.
        OkGo.<HttpResponse<Object>>post("https://api.quizapp.example/app/basic/verify_sms")
                .params("mobile", phone)
                .params("code", yzm)
                .execute(new JsonCallback<HttpResponse<Object>>(this) {

                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {

                        if (response.body().getSuccess()) {
                            bindMobile(phone);
                        } else {
                            com.blankj.utilcode.util.ToastUtils.showShort(response.body().getMsg());
                        }

                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        com.blankj.utilcode.util.ToastUtils.showShort(response.getException().getMessage() + "!");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after success or error, so the send-code button is usable
                        // again whatever the outcome.
                        tv_get_yzm.setClickable(true);
                    }
                });
    }

    /**
     * 验证旧手机号
     */
    public void verifyOldPhone(String code) {

        // The code is checked against the stored number, not the field text; success calls
        // resetForm to enter the second stage.
        OkGo.<HttpResponse<Object>>post("https://api.quizapp.example/app/basic/verify_sms")
                .params("mobile", oldPhone)
                .params("code", code)
                .execute(new JsonCallback<HttpResponse<Object>>(this) {

                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {

                        if (response.body().getSuccess()) {
                            resetForm();
                        } else {
                            ToastUtils.show(response.body().getMsg());
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        tv_get_yzm.setClickable(true);
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }


    /**
     * 绑定手机号
     */
    private void bindMobile(final String phone) {
        // Binds the number to this install's random id. The number is saved locally only after the
        // server reports success, and then the screen closes.
        OkGo.<HttpResponse>post("https://api.quizapp.example/app/user/bind_mobile")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("mobile", phone)
                .execute(new JsonCallback<HttpResponse>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse> response) {
                        if (response.body().getSuccess()) {
                            AnalyticsUtil.getInstance(mContext).putString("moblie", phone);
                            finish();
                        } else {
                            if (!StringUtils2.isEmpty(response.body().getMsg()))
                                ToastUtils.show(response.body().getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer together with its scheduled task, so no further ticks post to the
        // handler.
        timer.cancel();
    }
}
