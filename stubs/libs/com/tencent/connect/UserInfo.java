// Stand-in for the QQ SDK's UserInfo (not served): QQ counts as not installed, so getUserInfo answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    /** For tests only (the app never sets it): when set, getUserInfo answers onComplete with this object. */
    public static JSONObject testUserInfoReply;

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (testUserInfoReply != null) listener.onComplete(testUserInfoReply);
        else listener.onError(new UiError(-1, "QQ未安装"));
    }
}
