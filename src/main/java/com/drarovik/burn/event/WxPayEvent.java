package com.drarovik.burn.event;

/**
 * 微信支付结果：0 成功，-1 错误，-2 取消
 */
public class WxPayEvent {
    public int errCode;
}
