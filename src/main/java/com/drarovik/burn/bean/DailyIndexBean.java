/*
 * Daily question counts: free total, exercised, total and the user's own total. All are held as
 * strings, so callers must parse them before doing arithmetic.
 */
package com.drarovik.burn.bean;

public class DailyIndexBean {
    private String free_total;
    private String exercised;
    private String total;
    private String my_total;

    public String getFree_total() {
        return free_total;
    }

    public String getExercised() {
        return exercised;
    }

    public String getTotal() {
        return total;
    }

    public String getMy_total() {
        return my_total;
    }
}
