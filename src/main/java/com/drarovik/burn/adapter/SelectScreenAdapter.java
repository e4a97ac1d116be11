/*
 * A SubjectAdapter that can be emptied: clear drops every item and resets the selection to -1,
 * whose notify redraws.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

/**
 * 科目筛选侧滑列表
 */
public class SelectScreenAdapter extends SubjectAdapter {

    public SelectScreenAdapter(Context context) {
        super(context);
    }

    public void clear() {
        getDataList().clear();
        setSelectedPosition(-1);
    }
}
