/*
 * One recorded event: its id, a value and the time, all as strings.
 */
package com.drarovik.burn.bean;

/** 一条埋点，由 AnalyticsUtil.onEvent 记下 */
public class MaiDianBean {
    public String event_id;
    public String value;
    public String time;
}
