/*
 * An order's exam name and price, both as strings.
 */
package com.drarovik.burn.bean;

public class OrderDetailResult {
    private String exam_name;
    private String price;

    public String getExam_name() {
        return exam_name;
    }

    public String getPrice() {
        return price;
    }
}
