/*
 * Payment parameters as public strings: app id, partner id, prepay id, nonce string, timestamp and
 * signature.
 */
package com.drarovik.burn.bean;

public class WxpayResult {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
