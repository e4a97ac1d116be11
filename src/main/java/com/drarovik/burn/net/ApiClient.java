/*
 * Sends blocking form POSTs through OkGo's shared OkHttp client and either returns the raw body or
 * parses it into an HttpResponse of a given data type. requestString builds the form and makes the
 * call. ApiRequest builds its generic type once and reuses requestString for each request.
 */
package com.drarovik.burn.net;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步的表单 POST 请求，只能在后台线程调用
 */
public class ApiClient {

    /** 返回服务器的原始 JSON */
    public static String requestString(Resources res, int urlResId, Map<String, Object> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are left out of the form; other values are sent as String.valueOf, so 3
            // becomes "3".
            if (param.getValue() != null) form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(res.getString(urlResId)).post(form.build()).build();
        // try-with-resources closes the response, also when the status check throws.
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("服务器异常(" + response.code() + ")");
            }
            return response.body().string();
        }
    }

    /**
     * Unlike JsonCallback, this does not check the success flag, so the caller reads getSuccess
     * itself.
     */
    public static class ApiRequest<T> {
        private final Type type;

        public ApiRequest(Object owner, Class<T> dataType) {
            type = TypeToken.getParameterized(HttpResponse.class, dataType).getType();
        }

        /** data 按 dataType 解析；Object.class 时为 Gson 的 Map */
        public HttpResponse<T> request(Resources res, int urlResId, Map<String, Object> params, Context context) throws IOException {
            HttpResponse<T> response = new Gson().fromJson(requestString(res, urlResId, params), type);
            // Gson yields null for an empty body, and that case is turned into an IOException.
            if (response == null) throw new IOException("服务器无数据");
            return response;
        }
    }
}
