/*
 * Base OkGo callback that turns a response into the type named in the subclass's generic argument,
 * and can show a loading dialog. The constructor reads that type once. OkGo then calls onStart,
 * convertResponse on the body, and onFinish; failures from convertResponse go to onError, which
 * only logs them.
 */
package com.drarovik.burn.net.callback;

import android.content.Context;

import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.exception.ResponeException;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 按子类的泛型参数解析 JSON；可显示加载框
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private final Type mType;
    private final boolean mShowLoading;
    private final Context mContext;
    private final String mLoadingText;

    public JsonCallback(Context context) {
        this(context, false, null);
    }

    public JsonCallback(Context context, boolean showLoading) {
        this(context, showLoading, null);
    }

    public JsonCallback(Context context, boolean showLoading, String loadingText) {
        Type superType = getClass().getGenericSuperclass();
        // Example: new JsonCallback<HttpResponse<List<OrderResult>>>(ctx) {} yields
        // HttpResponse<List<OrderResult>>. A subclass without a generic argument falls back to
        // Object.class, which Gson reads as a map or list.
        mType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
        mShowLoading = showLoading;
        mContext = context;
        mLoadingText = loadingText == null ? "加载中..." : loadingText;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (mShowLoading) LoadingDialog.getInstance().show(mContext, mLoadingText);
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("服务器异常(" + response.code() + ")");
        }
        T result;
        try {
            // A body can be read only once, so it is read here and nowhere else.
            result = new Gson().fromJson(body.string(), mType);
        } catch (JsonParseException e) {
            throw new IOException("数据解析失败", e);
        }
        if (result == null) throw new IOException("服务器无数据");
        // A parsed HttpResponse with success false is raised as ResponeException, so onSuccess
        // sees only successful replies unless checksSuccessItself holds.
        if (result instanceof HttpResponse && !((HttpResponse<?>) result).getSuccess() && !checksSuccessItself()) {
            throw new ResponeException(((HttpResponse<?>) result).getMsg());
        }
        return result;
    }

    /** 泛型为 HttpResponse 或 HttpResponse<Object> 的调用方在 onSuccess 里自己判断 success */
    private boolean checksSuccessItself() {
        // True for a raw HttpResponse or for HttpResponse<Object>; HttpResponse<List<X>> gives
        // false and is checked in convertResponse.
        return mType == HttpResponse.class || (mType instanceof ParameterizedType
                && ((ParameterizedType) mType).getActualTypeArguments()[0] == Object.class);
    }

    @Override
    public void onError(Response<T> response) {
        LogUtil.error("请求失败", response.getException());
    }

    @Override
    public void onFinish() {
        if (mShowLoading) LoadingDialog.getInstance().dismiss();
    }
}
