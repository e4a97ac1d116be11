/*
 * Sets up OkGo, the utilcode library and two third-party API handles at start, and keeps the
 * static instance for context access. Login data is stored via AnalyticsUtil as one JSON string
 * under "user", with copies of the phone and profile fields under their own keys. The uid and
 * random id getters parse that JSON on each call. The exam getters read the guidefile preferences
 * that TestTypeAdapter writes.
 */
package com.drarovik.burn.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口：初始化第三方库，保存登录用户信息
 */
public class App extends Application {

    public static Tencent qqApi;
    public static IWXAPI wxApi;

    /**
     * Set in onCreate; getExamId and getExamName dereference it, so they need onCreate to have
     * run.
     */
    private static App instance;
    /** 个人资料页与个人 tab 读写的键 */
    public static final String[] PROFILE_KEYS = {"userpic", "realname", "gender", "age", "nickname", "qqm"};

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.getInstance().init(this);
        com.blankj.utilcode.util.Utils.init(this);
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Instance method: a missing ConnectivityManager or no active network both count as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveLoginResult(LoginResult result) {
        // Every field LoginResult serialises becomes a key of the stored JSON, so profile fields
        // present in it are copied out too.
        saveUser(new Gson().toJsonTree(result).getAsJsonObject());
    }

    public static void saveUser(String appRandomId, String uid, String username, String password,
                                String userPic, String nickname, String mobile) {
        // Only these six keys are stored, so profile keys such as realname keep their earlier
        // values.
        JsonObject user = new JsonObject();
        user.addProperty("app_random_id", appRandomId);
        user.addProperty("uid", uid);
        user.addProperty("username", username);
        user.addProperty("userpic", userPic);
        user.addProperty("nickname", nickname);
        user.addProperty("mobile", mobile);
        saveUser(user);
    }

    private static void saveUser(JsonObject user) {
        AnalyticsUtil prefs = AnalyticsUtil.getInstance(getContext());
        // The new JSON replaces the previous user entirely, so a key absent here reads back as ""
        // from field.
        prefs.putString("user", user.toString());
        // 个人资料页与绑定手机页都读写 "moblie" 这个键
        JsonElement mobile = user.get("mobile");
        if (mobile != null && !mobile.isJsonNull()) prefs.putString("moblie", mobile.getAsString());
        for (String key : PROFILE_KEYS) {
            JsonElement value = user.get(key);
            // An absent or JSON-null key leaves the previous value in place instead of clearing
            // it.
            if (value != null && !value.isJsonNull()) prefs.putString(key, value.getAsString());
        }
    }

    // 不能叫 getUser()/getUserId()：ContextWrapper 里有同名的隐藏方法，用户 id 即 getUid()
    private static String field(String key) {
        String json = AnalyticsUtil.getInstance(getContext()).getString("user");
        // An empty stored string yields "" without parsing.
        if (json.isEmpty()) return "";
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        // Absent or null keys also give "", so callers get "" rather than null.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static String getAppRandomId() {
        return field("app_random_id");
    }

    public static String getUid() {
        return field("uid");
    }

    /** 考试类别由 TestTypeAdapter 存在 "guidefile" 里 */
    public static String getExamId() {
        // "" means no exam type has been chosen yet.
        return instance.getSharedPreferences("guidefile", MODE_PRIVATE).getString("exam_id", "");
    }

    public static String getExamName() {
        return instance.getSharedPreferences("guidefile", MODE_PRIVATE).getString("exam_name", "");
    }

    public static String getAvatarUrl() {
        return AnalyticsUtil.getInstance(getContext()).getString("userpic");
    }

    public static String getPhone() {
        return AnalyticsUtil.getInstance(getContext()).getString("moblie");
    }
}
