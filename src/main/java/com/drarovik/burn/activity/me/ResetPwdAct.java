/*
 * Resets an account password through phone verification. Tapping the send button with an
 * 11-character phone number starts a one-second countdown on a daemon timer and, at the same time,
 * requests an SMS code in a background task. The timer thread and the failed-send path both report
 * to the main thread through the handler, which either updates the remaining-seconds label or
 * restores the send button and discards the timer. Submitting validates the three fields, copies
 * them into fields and posts them to the password-change endpoint, and the screen closes when the
 * server reports success.
 */
package com.drarovik.burn.activity.me;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPwdAct extends BaseActivity {

	private View backButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView sendCodeButton;
	private TextView countdownText;
	private EditText passwordEdit;
	private TextView submitButton;
	/**
	 * Ticks counted by CountdownTask since the last send. It is incremented on the timer thread
	 * and read and reset to 0 in the handler on the main thread.
	 */
	private int elapsedSeconds = 0;
	/**
	 * Filled from the code field only at submit time and sent as the code parameter of the reset
	 * request.
	 */
	private String verifyCode = "";
	private Timer countdownTimer;
	private CountdownTask countdownTask;
	/**
	 * Set by sendCode for the SMS request and again by submit for the reset request, so each
	 * request sends the field content as it was at its own click.
	 */
	private String mobile;
	private String password;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1: {
				// Worked example: the first tick runs at once with elapsedSeconds 1, which gives
				// 59秒, and tick 59 gives 1秒. Tick 60 is sent as what 2 instead. The subtraction
				// runs before the concatenation because the operators group left to right.
				countdownText.setText(60 - elapsedSeconds + "秒");
				break;
			}
			case 2: {
				countdownText.setText("59秒");
				countdownText.setVisibility(View.GONE);
				sendCodeButton.setVisibility(View.VISIBLE);
				sendCodeButton.setText("重新发送");
				// 取消倒计时任务
				if (!StringUtils2.isEmpty(countdownTask))
					countdownTask.cancel();
				// Both references are cleared because a TimerTask or Timer that has been cancelled
				// cannot be scheduled again. The next send click then sees null and builds fresh
				// ones, and elapsedSeconds back at 0 makes the label restart at 59.
				countdownTask = null;

				if (!StringUtils2.isEmpty(countdownTimer))
					countdownTimer.cancel();
				countdownTimer = null;
				elapsedSeconds = 0;
				break;
			}
			case 3: {// 发送验证码出错的时候
				// Same reset as case 2, so the user can request another code straight away instead
				// of waiting out the 60 seconds.
				countdownText.setText("59秒");
				countdownText.setVisibility(View.GONE);
				sendCodeButton.setVisibility(View.VISIBLE);
				sendCodeButton.setText("重新发送");
				// 取消倒计时任务
				// Both are null already when the countdown ran out before this reply.
				if (!StringUtils2.isEmpty(countdownTask))
					countdownTask.cancel();
				countdownTask = null;

				if (!StringUtils2.isEmpty(countdownTimer))
					countdownTimer.cancel();
				countdownTimer = null;
				elapsedSeconds = 0;
				break;
			}
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_reset_pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.bindViews();
        this.setListeners();
	}

	@Override
	protected void onDestroy() {
		// The countdown's timer thread would keep ticking into this closed screen.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	private void bindViews() {
		this.backButton = this.findViewById(R.id.iv_back_left);
		this.phoneEdit = this.findViewById(R.id.et_phone);
		this.codeEdit = this.findViewById(R.id.et_login_message);
		this.sendCodeButton = this.findViewById(R.id.get_sms_code_btn);
		this.countdownText = this.findViewById(R.id.login_time);
		this.passwordEdit = this.findViewById(R.id.et_password);
		this.submitButton = this.findViewById(R.id.tv_submit);
	}

	private void setListeners() {

		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the trimmed length is checked, so any 11 characters pass.
				if (phoneEdit.getText().toString().trim().length() != 11) {
					LogUtil.debug("请填写正确的手机号");
					ToastUtils.show("请填写正确的手机号");
					ToastUtils.highlight(phoneEdit);
				} else {
					LogUtil.debug("发送验证码");
					countdownText.setVisibility(View.VISIBLE);
					sendCodeButton.setVisibility(View.GONE);
					// These are non-null only while a countdown runs, and the button is hidden
					// during that time, so a click normally builds a new task and timer.
					if (countdownTask == null) {
						countdownTask = new CountdownTask();
					}
					if (countdownTimer == null) {
						// A daemon timer thread does not keep the process alive by itself.
						countdownTimer = new Timer(true);
					}
					// The first tick fires immediately, then one fires each second until case 2 or
					// 3 cancels the timer.
					countdownTimer.schedule(countdownTask, 0, 1000);
					// The countdown starts before the request result is known; a failed send stops
					// it through what 3.
					sendCode();
				}
			}
		});
		submitButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				if (!checkInput()) {
					return;
				}
				submit();
			}
		});
	}

	/**
	 * 提交数据；
	 */
	private void submit() {
		// The loading dialog is a shared instance, and resetPassword's onFinish dismisses it after
		// either outcome.
		LoadingDialog.getInstance().show(mContext, getResources().getString(R.string.resetpwding));
		this.mobile = phoneEdit.getText().toString().trim();
		this.verifyCode = codeEdit.getText().toString().trim();
		this.password = passwordEdit.getText().toString().trim();
		resetPassword();
	}
	/**
	 * 检查数据的有效性；
	 */
	private boolean checkInput() {
		LogUtil.debug("检查登录输入框的内容...");
		// 收起键盘：
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		// The fields are checked in the order phone, code, password, and only the first failing
		// field is toasted and highlighted.
		if (phoneEdit.getText().toString().trim().length() != 11) {
			ToastUtils.show("请输入正确的手机号");
			ToastUtils.highlight(phoneEdit);
			return false;
		} else if (codeEdit.getText().toString().trim().length() < 4) {
			ToastUtils.show("验证码最小不能少于四位");
			ToastUtils.highlight(codeEdit);
			return false;
		} else if (passwordEdit.getText().toString().trim().length() < 4) {
			ToastUtils.show("密码格式不正确");
			ToastUtils.highlight(passwordEdit);
			return false;
		}
		return true;
	}

	/***
	 * 发送验证码
	 */
	private void sendCode() {
		this.mobile = phoneEdit.getText().toString().trim();
		new SendCodeTask().execute();
	}

	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			elapsedSeconds = elapsedSeconds + 1;
			Message message = new Message();
			if (elapsedSeconds < 60) {
				message.what = 1;
			} else
				message.what = 2;
			handler.sendMessage(message);
		}
	}

	/**
	 * Succeeds only when the response JSON has success set to true. An exception's message
	 * becomes errorMessage.
	 */
	private class SendCodeTask extends AsyncTask<String, Void, Boolean> {

		private String errorMessage = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// 获取上下文实例：
			try {
				LogUtil.debug("异步线程下载数据...");
				App app = (App) mContext.getApplicationContext();
				// With no network the request is skipped and the task returns false with a
				// resource message, which still triggers the what 3 reset.
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.debug("获取上下文失败或网络不可用!");
					errorMessage = getResources().getString(R.string.network_fail);
					return false;
				}
				// 获取提交的参数：
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("mobile", mobile);
				parameters.put("state", "2");
				String json = ApiClient.requestString(getResources(), R.string.api_user_code_sms_url, parameters);
				JSONObject data = new JSONObject(json);
				// The success key must be present and true. A missing key counts as failure, and
				// the server message is used when one is given.
				if (data.has("success") && data.getBoolean("success"))
					return true;
				if (data.has("message")) {
					errorMessage = data.getString("message");
				} else
					errorMessage = "服务器未响应！";
			} catch (Exception e) {
				LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
				// Exceptions from the request or from JSON parsing land here and also end in
				// false.
				errorMessage = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			this.handleSmsResult(result);
		}

		protected void handleSmsResult(Boolean isSucc) {
			LogUtil.debug("前台数据处理...");
			// Success only logs, so the countdown keeps running and the send button stays hidden
			// until it expires.
			if (isSucc) {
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

	private void resetPassword(){
		Map<String,String> params = new HashMap<String ,String>();
		params.put("mobile",mobile);
		params.put("code",verifyCode);
		params.put("password",password);
		// Sends mobile, code and password as form parameters; the server decides whether the code
		// is valid.
		OkGo.<HttpResponse<Object>>post("https://api.quizbank.example/app/basic/change_password").params(params)
				.execute(new JsonCallback<HttpResponse<Object>>(mContext,false) {
					@Override
					public void onSuccess(Response<HttpResponse<Object>> response) {

                        // On success the screen closes. Otherwise the server's msg is shown and
                        // the inputs stay for another try.
                        if (response.body().getSuccess()){
                            finish();
                        }else {
                            com.blankj.utilcode.util.ToastUtils.showShort(response.body().getMsg());
                        }

					}

					@Override
					public void onError(Response<HttpResponse<Object>> response) {
						super.onError(response);
						com.blankj.utilcode.util.ToastUtils.showShort(response.getException().getMessage().toString());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both onSuccess and onError, so the dialog shown in
						// submit is dismissed either way.
						LoadingDialog.getInstance().dismiss();
					}
				});
	}

}
