/*
 * One order as listed: id, date added, price actually paid, payer name, mobile, payment type name
 * and exam name. All are strings with getters only. It is Serializable, so it can be put into a
 * Bundle to hand to another screen.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class OrderResult implements Serializable {
    private String orderid;
    private String adddate;
    private String actual_price;
    private String r_name;
    private String mobile;
    private String paytype_name;
    private String exam_name;

    public String getOrderid() {
        return orderid;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getActual_price() {
        return actual_price;
    }

    public String getR_name() {
        return r_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPaytype_name() {
        return paytype_name;
    }

    public String getExam_name() {
        return exam_name;
    }
}
