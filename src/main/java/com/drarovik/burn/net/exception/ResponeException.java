/*
 * Carries the server's failure message, with a fixed fallback when that message is null or empty.
 */
package com.drarovik.burn.net.exception;

/**
 * 服务器返回 success=false
 */
public class ResponeException extends Exception {

    public String err_message;

    public ResponeException(String message) {
        super(message == null || message.isEmpty() ? "请求失败" : message);
        err_message = getMessage();
    }
}
