/*
 * One vlayout block whose layout helper, row layout, row count and view type are fixed at
 * construction. Every position reports the same view type and inflates the same layout, and
 * onBindViewHolder forwards to bindItem, which subclasses override to fill in rows.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * vlayout 的一块：固定布局、固定条数、固定类型
 */
public class BaseSheetAdapter extends DelegateAdapter.Adapter<ViewHolder> {

    private final Context mContext;
    private final LayoutHelper mLayoutHelper;
    private final int mLayoutId;
    private final int mCount;
    private final int mViewType;

    public BaseSheetAdapter(Context context, LayoutHelper layoutHelper, int layoutId, int count, int viewType) {
        mContext = context;
        mLayoutHelper = layoutHelper;
        mLayoutId = layoutId;
        mCount = count;
        mViewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Does nothing by default, so a sheet that doesn't override it shows its layout unchanged,
     * repeated mCount times.
     */
    public void bindItem(ViewHolder holder, int index) {
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }
}
