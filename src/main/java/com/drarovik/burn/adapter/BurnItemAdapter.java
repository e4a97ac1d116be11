/*
 * Reuses ErrorTopicAdapter unchanged, so rows and taps behave the same.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

/**
 * 已焚题目列表：与错题同样的行，点击查看题目详情
 */
public class BurnItemAdapter extends ErrorTopicAdapter {

    public BurnItemAdapter(Context context) {
        super(context);
    }
}
