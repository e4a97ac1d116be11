package com.drarovik.burn.event;

/**
 * 支付成功
 */
public class PaySuccessEvent {
}
