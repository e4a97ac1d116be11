package com.drarovik.burn.adapter;

import android.content.Context;

import com.drarovik.burn.bean.SubjectBean;

import java.util.List;

/**
 * 科目筛选侧滑列表
 */
public class SelectScreenAdapter extends SubjectAdapter {

    public SelectScreenAdapter(Context context) {
        super(context);
    }

    public int selectedPosition() {
        return getSelectedPosition();
    }

    public Object itemAt(int position) {
        return getItemAt(position);
    }

    public void select(int position) {
        setSelectedPosition(position);
    }

    public int dataSize() {
        return getDataCount();
    }

    public void clear() {
        getDataList().clear();
        setSelectedPosition(-1);
    }

    public void updateData(List<SubjectBean> list) {
        setData(list);
    }
}
