/*
 * Generic reply holder that Gson fills by field name; it only exposes success, msg and the typed
 * data.
 */
package com.drarovik.burn.net;

/**
 * 服务器返回的统一结构 {success, msg, data}
 */
public class HttpResponse<T> {
    private boolean success;
    private String msg;
    private T data;

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
