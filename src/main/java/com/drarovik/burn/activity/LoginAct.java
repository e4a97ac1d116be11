/*
 * Runs the login screen, which offers phone-number or username password login plus QQ and WeChat
 * login. For password login, validateInput reads and checks the fields, and login stores the
 * account and type in the key-value store from AnalyticsUtil.getInstance. LoginTask then calls the
 * login endpoint off the main thread and sends the user either to phone binding or to the main tab
 * screen. QQ login goes through LoginAuthListener, which keeps the token fields and fetches the
 * nickname into account, then loginWithQq posts openId and the token to the same endpoint. The
 * loginType field (3 username, 4 phone) is shared by the switch link, the remembered prefill and
 * the login request.
 */
package com.drarovik.burn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.me.ResetPwdAct;
import com.drarovik.burn.activity.me.UserAgreementAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.event.LoginEvent;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.json.JsonUtil;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.AppInstallUtil;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登陆界面
 */
public class LoginAct extends BaseActivity {

    // -------- QQ登录---------------//
    private String qqScope = "all";
    /**
     * Filled by LoginAuthListener.handleQqToken from the QQ authorization reply and read by
     * loginWithQq; empty until an authorization completes.
     */
    private String openId = "";
    private String accessToken = "";
    private String expiresIn = "";
    // -------------------------------//

    private TextView loginView;
    private TextView registerView;
    private TextView forgotPasswordView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * Last username typed or remembered; restored into the account box when the user switches back
     * to username mode.
     */
    private String username;
    private ImageView qqLoginView;
    private ImageView weixinLoginView;
    private View backView;
    /**
     * account holds the box text set by validateInput and login, or the QQ nickname after a QQ
     * user-info fetch. Only password gets an initial value here.
     */
    private String phoneNumber, account, password = "";
    private TextView changeTypeView;
    private ImageView idTypeIcon;
    private TextView userAgreementView;
    private TextView privacyView;

    private IWXAPI wxApi;

    /**
     * Set from the "islogout" extra; when true, the back paths open the main tab screen instead of
     * only closing.
     */
    private boolean isLogout = false;

    /**
     * Sent to the server as "type": 4 means phone login and is the default, 3 means username
     * login; the QQ path sends 2 instead.
     */
    private int loginType = 4;
    private LoginAuthListener loginListener;

    /**
     * Launches without the "islogout" extra, so isLogout stays false.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readLogoutExtra();
        initViews();
        // Logs the page-view event each time the activity is created.
        AnalyticsUtil.onEvent("login_page", "0");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login_c;
    }


    /**
     * 功能：获取登陆状态
     */
    private void readLogoutExtra() {
        // Defaults to false when the extra is absent.
        isLogout = getIntent().getBooleanExtra("islogout", false);
        LogUtil.debug("是否被人强行挤下线" + isLogout);
    }

    private void initViews() {
        // One listener instance is reused for every QQ login attempt, so its token fields are
        // overwritten each time.
        loginListener = new LoginAuthListener();
        backView = findViewById(R.id.iv_back_left);
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        loginView = findViewById(R.id.tv_login);
        idTypeIcon = findViewById(R.id.iv_id);
        registerView = findViewById(R.id.tv_regist);
        forgotPasswordView = findViewById(R.id.tv_forgot_password);

        qqLoginView = findViewById(R.id.iv_qq);
        weixinLoginView = findViewById(R.id.iv_weixin);
        changeTypeView = findViewById(R.id.tv_change_type);

        userAgreementView = findViewById(R.id.tv_user);
        privacyView = findViewById(R.id.tv_privacy);

        //隐私协议
        privacyView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UserAgreementAct.class);
            intent.putExtra("type", "privacy");
            startActivity(intent);
        });

        // 跳转用户协议
        userAgreementView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UserAgreementAct.class);
            intent.putExtra("type", "user");
            startActivity(intent);
        });

        // 返回
        backView.setOnClickListener(v -> {
            // 如果是退出
            if (isLogout) {
                // After a forced logout, leaving this screen opens the main tab screen with
                // argument 1 before closing.
                MainTabAct.launch(mContext, 1);
                finish();
            } else
                finish();
        });
        // 登录
        loginView.setOnClickListener(v -> {
            // 验证输入
            if (validateInput())
                login(loginType);
        });

        //QQ登录
        qqLoginView.setOnClickListener(v -> {
            // Stops before showing the loading dialog, so nothing needs dismissing when QQ is
            // missing.
            if (!AppInstallUtil.isQQInstalled(LoginAct.this)) {
                ToastUtils.show("请先安装QQ");
                return;
            }
            // The dialog stays up through both QQ callback stages until a LoginAuthListener
            // failure or handleQqLoginResult dismisses it.
            LoadingDialog.getInstance().show(LoginAct.this, getString(R.string.logining));
            // A still-valid session is logged out first, so each tap runs a fresh authorization
            // and onComplete delivers new token values.
            if (!App.qqApi.isSessionValid()) {
                App.qqApi.login(LoginAct.this, qqScope,
                        loginListener);
            } else {
                App.qqApi.logout(LoginAct.this);
                App.qqApi.login(LoginAct.this, qqScope,
                        loginListener);
            }
        });

        //微信登录
        weixinLoginView.setOnClickListener(v -> {
            // App.wxApi is fetched lazily on the first tap and then cached in the field.
            if (wxApi == null) {
                wxApi = App.wxApi;
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.show("请先安装微信!");
                return;
            }
            // Only sends the authorization request, with user-info scope and a fixed state string;
            // this class does not handle the reply.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "ftk_wx_login";
            wxApi.sendReq(req);//发送微信消息
        });

        // 注册
        registerView.setOnClickListener(v -> openActivity(RegisterAct.class));

        // 找回密码
        forgotPasswordView.setOnClickListener(v -> {
            // 统计 忘记密码
            AnalyticsUtil.onEvent("forget_password", "0");
            openActivity(ResetPwdAct.class);
        });

        // 是否存储了账号（密码不存在本地）
        String account = AnalyticsUtil.getInstance(this).getString("remember_account", "");
        String password = "";
        // When no type is remembered, the default is the current loginType ("4"), so the screen
        // falls back to phone mode.
        String remember_login_type = AnalyticsUtil.getInstance(this).getString("remember_login_type", loginType + "");
        if (!StringUtils2.isEmpty(account)) {
            phoneEdit.setText(account);
            // A remembered "3" restores username mode with a text keyboard. username was just set
            // from the non-empty account, so the else branch runs.
            if (remember_login_type.equals("3")) {
                username = account;
                loginType = 3;
                SpannableString spannableString = new SpannableString("请输用户名");
                phoneEdit.setHint(spannableString);
                changeTypeView.setText("切换为手机登录》");
                phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                idTypeIcon.setImageResource(R.mipmap.yonghu);
                if (StringUtils2.isEmpty(username)) {
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    phoneEdit.setText(username);
                    passwordEdit.setText(password);
                }
            } else {
                // Any remembered type other than "3" restores phone mode with an 11-character
                // limit.
                phoneNumber = account;
                loginType = 4;
                SpannableString spannableString = new SpannableString("请输手机号码");
                phoneEdit.setHint(spannableString);
                changeTypeView.setText("切换为用户名登录》");
                phoneEdit.setHint(spannableString);
                idTypeIcon.setImageResource(R.mipmap.sjh);
                // Because loginType is 4 on this path, this input type is replaced by
                // TYPE_CLASS_NUMBER at the end of initViews.
                phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                if (StringUtils2.isEmpty(phoneNumber)) {
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    phoneEdit.setText(phoneNumber);
                    passwordEdit.setText(password);
                }
            }
        }

        // 切换一手机号码或用户名登录
        changeTypeView.setOnClickListener(v -> {
            // Toggles between the two modes, then rebuilds hint, length limit, icon and keyboard
            // for the new one.
            if (loginType == 3) {
                loginType = 4;
            } else {
                loginType = 3;
            }
            if (loginType == 3) {
                SpannableString spannableString = new SpannableString("请输用户名");
                phoneEdit.setHint(spannableString);
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                changeTypeView.setText("切换为手机登录》");
                phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                idTypeIcon.setImageResource(R.mipmap.yonghu);
                // Restores the value last recorded for the new mode. Here password is the empty
                // local declared above, not the field, so switching always clears the password
                // box.
                if (StringUtils2.isEmpty(username)) {
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    phoneEdit.setText(username);
                    passwordEdit.setText(password);
                }
            } else if (loginType == 4) {
                SpannableString spannableString = new SpannableString("请输手机号码");
                phoneEdit.setHint(spannableString);
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                changeTypeView.setText("切换为用户名登录》");
                phoneEdit.setHint(spannableString);
                idTypeIcon.setImageResource(R.mipmap.sjh);
                phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (StringUtils2.isEmpty(phoneNumber)) {
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    phoneEdit.setText(phoneNumber);
                    passwordEdit.setText(password);
                }
            }
        });
        // 记住的用户名登录不改成数字键盘
        if (loginType != 3) phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void onBackPressed() {
        // Opens the main tab screen first, then super.onBackPressed closes this one.
        if (isLogout) {
            openActivity(MainTabAct.class);
        }
        super.onBackPressed();
    }

    /**
     * 功能：检查用户输入框
     */
    private boolean validateInput() {
        LogUtil.debug("检查登录输入框的内容...");
        // Hides the keyboard so the toasts and highlights that follow are visible.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // Records the raw box text under the current mode, so the switch handler can restore it
        // later.
        account = phoneEdit.getText().toString();
        if (loginType != 3) {
            phoneNumber = account;
        } else {
            username = account;
        }

        // isBlank also rejects whitespace-only input, for example "   ".
        if (StringUtils.isBlank(account)) {
            ToastUtils.highlight(phoneEdit);
            ToastUtils.show("手机号/账号不能为空！");
            return false;
        }
        password = passwordEdit.getText().toString();
        if (StringUtils.isBlank(password)) {
            ToastUtils.show("密码不能为空！");
            ToastUtils.highlight(passwordEdit);
            return false;
        }

        // Requires at least 6 characters, so "12345" is rejected and "123456" passes.
        if (passwordEdit.getText().toString().length() < 6) {
            ToastUtils.show("密码长度不能少于6位数！！");
            ToastUtils.highlight(passwordEdit);
            return false;
        }

        return true;
    }

    /**
     * 登陆
     *
     * @param loginType 3:用户名登陆，4:手機登陆
     */
    private void login(int loginType) {
        // Stays visible until LoginTask.handleLoginResult dismisses it.
        LoadingDialog.getInstance().show(mContext, getResources().getString(R.string.logining));
        // Re-reads both boxes trimmed; LoginTask sends these two fields.
        account = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // 只记住账号；不存密码，清掉以前存下的
        AnalyticsUtil.getInstance(LoginAct.this).putString("remember_account", account);
        AnalyticsUtil.getInstance(LoginAct.this).putString("remember_password", "");
        AnalyticsUtil.getInstance(LoginAct.this).putString("remember_login_type", loginType + "");

        // loginType becomes params[0], which LoginTask sends as "type".
        new LoginTask().execute(loginType);
    }

    /**
     * 功能：QQ登录
     */
    @SuppressLint("StaticFieldLeak")
    private void loginWithQq(final int type) {
        // Captured for the network check, which runs on the background thread.
        final App app = (App) getApplicationContext();
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... arg0) {
                return (doQqLogin(arg0));
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleQqLoginResult(result);
            }

            // Runs on the background thread. It returns null when there is no network or on any
            // exception, the server's data.code when success is missing or false, and 1 after
            // saving a successful LoginResult.
            protected Integer doQqLogin(String... args) {
                try {
                    LogUtil.debug("开始QQ登录...");
                    if (!app.isNetworkAvailable()) {
                        LogUtil.debug("网络不可用!");
                        return null;
                    }
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("openId", openId);
                    // type is 2 for the QQ path; openId and accessToken come from handleQqToken.
                    parameters.put("type", type);
                    parameters.put("access_token", accessToken);
                    String result = ApiClient.requestString(getResources(), R.string.api_user_login_url, parameters);
                    JSONObject object = new JSONObject(result);
                    if (StringUtils2.isEmpty(object) || !object.has("success") || !object.getBoolean("success")) {
                        // If the failure reply has no data object, getJSONObject throws, and the
                        // catch turns that into null.
                        return object.getJSONObject("data").getInt("code");
                    } else {
                        //OK,可以返回数据了。
                        LoginResult loginResult = JsonUtil.fromJson(object.getString("data"), LoginResult.class);
                        // The login result is saved in the background, before the main-thread
                        // routing runs.
                        App.saveLoginResult(loginResult);
                        return 1;
                    }
                } catch (Exception e) {
                    LogUtil.debug("QQ登录异常:" + e.getMessage(), e);
                    return null;
                }
            }

            // Runs on the main thread. A code of -1 opens BindPhoneAct, and any other non-null
            // value, such as 1 for success, opens the main tab screen.
            protected void handleQqLoginResult(Integer result) {
                LogUtil.debug("QQ登录验证完成..." + result);
                LoadingDialog.getInstance().dismiss();
                if (result != null) {
                    /**
                     * 请求登录成功，用户信息需要保存
                     */
                    if (result == -1) {
                        // 1绑定手机
                        Intent intent = new Intent(LoginAct.this, BindPhoneAct.class);
                        // account holds the QQ nickname here, set by the user-info callback before
                        // loginWithQq was called.
                        intent.putExtra("username", account);
                        intent.putExtra("type", type);
                        intent.putExtra("openid", openId);
                        LogUtil.debug("onPostExecute: " + account + openId + "我要跳转中。。。。。。。。。。。" + type);
                        // 将qq登录成功返回的信息传到信息补充界面
                        // 跳转
                        startActivity(intent);
                        finish();
                    } else {
                        // 2直接登录
                        LogUtil.debug("跳转到主界面...");
                        // The first login on this install stores "first_login" and adds the extra
                        // once; later logins launch without it.
                        String firstLogin = AnalyticsUtil.getInstance(mContext).getString("firstLogin", "");
                        Intent mainIntent = new Intent(mContext, MainTabAct.class);
                        // NEW_TASK with CLEAR_TASK empties the existing task, so back from the
                        // main screen does not return to login.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (!"first_login".equals(firstLogin)) {
                            AnalyticsUtil.getInstance(mContext).putString("firstLogin", "first_login");
                            mainIntent.putExtra("firstLogin", "first_login");
                        }
                        //登录
                        startActivity(mainIntent);
                        finish();
                    }
                } else {
                    // null means there was no network or the request or parsing threw.
                    ToastUtils.show("登录失败");
                }
            }
        }.execute();
    }

    /**
     * 功能：QQ登录
     */
    private class LoginAuthListener implements IUiListener {
        /**
         * Receives the QQ SDK callbacks. Every failure path dismisses the loading dialog, while
         * success hands off to a user-info fetch that keeps it showing.
         */
        @Override
        public void onCancel() {

            LogUtil.debug("onCancel: ");
            LoadingDialog.getInstance().dismiss();
            ToastUtils.show("取消登录");
        }

        @Override
        public void onError(UiError error) {
            LogUtil.debug("onError: " + error.errorCode + ", msg:" + error.errorMessage);
            LoadingDialog.getInstance().dismiss();
            ToastUtils.show("登陆失败");
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.debug("onComplete: 登陆成功");
            // Assumes the SDK delivers a JSONObject; a missing key is reported through the
            // JSONException handler in handleQqToken.
            handleQqToken((JSONObject) response);
        }

        protected void handleQqToken(JSONObject values) {
            try {
                // Reading access_token first makes a reply without it throw JSONException, which
                // jumps straight to the catch.
                values.getString("access_token");
                LogUtil.debug("doComplete: " + values.getString("openid"));
                LogUtil.debug("doComplete: " + values.getString("expires_in"));
                accessToken = values.getString("access_token");
                openId = values.getString("openid");
                expiresIn = values.getString("expires_in");
                // An empty value in any of the three fields aborts the login; all three are needed
                // to install the token below.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn) || TextUtils.isEmpty(openId)) {
                    LoadingDialog.getInstance().dismiss();
                    LogUtil.debug("doComplete: 获取token和openid失败");
                    ToastUtils.show("QQ授权失败");
                } else {
                    // The token is installed on the shared App.qqApi, so that getQQToken feeds the
                    // UserInfo request.
                    App.qqApi.setAccessToken(accessToken, expiresIn);
                    App.qqApi.setOpenId(openId);
                    com.tencent.connect.UserInfo mQUserInfo = new com.tencent.connect.UserInfo(LoginAct.this, App.qqApi.getQQToken());
                    // Second asynchronous stage: it fetches the nickname, which becomes account
                    // and the "username" extra if phone binding follows.
                    mQUserInfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onCancel() {

                            LogUtil.debug("onCanclel: 获取用户信息取消");
                            LoadingDialog.getInstance().dismiss();
                            ToastUtils.show("QQ授权取消");
                        }

                        @Override
                        public void onError(UiError error) {
                            LogUtil.debug("onError: 获取用户信息失败" + error.errorMessage);
                            LoadingDialog.getInstance().dismiss();
                            ToastUtils.show("QQ授权失败");
                        }

                        @Override
                        public void onComplete(Object response) {
                            try {
                                JSONObject jsonObject = (JSONObject) response;
                                account = jsonObject.getString("nickname");
                                LogUtil.debug("onComplete: 返回用户名成功" + jsonObject.getString("nickname"));
                                // Passes 2, the type loginWithQq sends to the server for QQ login.
                                loginWithQq(2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoadingDialog.getInstance().dismiss();
                                LogUtil.debug("doComplete: 解析QQ回调数据异常");
                                ToastUtils.show("QQ授权失败");
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // Parsing failures dismiss the dialog and show the same toast as an empty token.
                e.printStackTrace();
                LoadingDialog.getInstance().dismiss();
                LogUtil.debug("doComplete: 解析QQ回调数据异常");
                ToastUtils.show("QQ授权失败");
            }
        }
    }

    /**
     * 功能：异步登陆任务
     */
    private class LoginTask extends AsyncTask<Integer, Void, LoginResult> {
        /**
         * 错误消息
         */
        private String errorMessage = "";

        /**
         * Runs off the main thread; the result goes to onPostExecute and from there to
         * handleLoginResult.
         */
        @Override
        protected LoginResult doInBackground(Integer... params) {
            return (fetchLoginResult(params));
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            handleLoginResult(result);
        }

        /**
         * 功能：获取数据
         */
        protected LoginResult fetchLoginResult(Integer... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // Without a network, errorMessage takes the network_fail text, which is shown
                // unless a later server or exception message replaces it.
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                }
                Map<String, Object> parameters = new HashMap<>();
                if (params != null && params.length > 0)
                    parameters.put("type", params[0]);
                parameters.put("username", account);
                parameters.put("password", password);
                // The response data is parsed as LoginResult.
                ApiClient.ApiRequest<LoginResult> request = new ApiClient.ApiRequest<>(
                        null, LoginResult.class);
                HttpResponse<LoginResult> response = request.request(
                        getResources(), R.string.api_user_login_url, parameters,
                        mContext);
                // On success the parsed data is returned; otherwise the server's msg becomes the
                // toast text.
                if (response.getSuccess())
                    return response.getData();
                errorMessage = response.getMsg();
                LogUtil.debug("下载网络异常:" + response.getMsg());

            } catch (Exception e) {
                LogUtil.debug("异步线程下载数据异常:" + e.getMessage(), e);
                // The exception message becomes the toast text and the method returns null.
                errorMessage = e.getMessage();
            }
            return null;
        }

        /**
         * Runs on the main thread. A non-null result means the server reported success.
         */
        protected void handleLoginResult(LoginResult result) {
            LogUtil.debug("前台数据处理...");
            LoadingDialog.getInstance().dismiss();
            if (result != null) {
                //保存用户信息
                App.saveLoginResult(result);

                LoginEvent event = new LoginEvent();
                event.isLogin = true;
                EventBus.getDefault().post(event);
                // An account without a mobile number opens the main tab screen with 0, then
                // BindPhoneAct on top of it, passing the result and type 3.
                if (TextUtils.isEmpty(result.mobile)) {
                    MainTabAct.launch(mContext, 0);
                    Intent intent = new Intent(mContext, BindPhoneAct.class);
                    intent.putExtra("data", result);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    finish();
                } else {
                    // Uses the same first-login marker as the QQ path, so the extra is sent only
                    // once per install.
                    String firstLogin = AnalyticsUtil.getInstance(mContext).getString("firstLogin", "");
                    Intent mainIntent = new Intent(mContext, MainTabAct.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (!"first_login".equals(firstLogin)) {
                        AnalyticsUtil.getInstance(mContext).putString("firstLogin", "first_login");
                        mainIntent.putExtra("firstLogin", "first_login");
                    }
                    //登录
                    startActivity(mainIntent);
                    finish();
                }
            } else {
                // Shows the message recorded by fetchLoginResult: network_fail text, the server's
                // msg or the exception message.
                ToastUtils.show(errorMessage);
            }
        }
    }

}
