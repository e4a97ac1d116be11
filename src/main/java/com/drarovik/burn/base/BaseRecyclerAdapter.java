/*
 * Base list adapter that keeps its items in mDatas and inflates the same row layout for every view
 * type. The item count is the list size, and binding is left to subclasses, which must implement
 * onBindViewHolder.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，由 AdapterWrapper 包装
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    private final int mRowLayout;

    /** rowLayout: the one layout every row inflates. */
    public BaseRecyclerAdapter(Context context, int rowLayout) {
        mContext = context;
        mRowLayout = rowLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holder(mContext, parent, mRowLayout);
    }

    /** A plain holder of one inflated row. */
    public static RecyclerView.ViewHolder holder(Context context, ViewGroup parent, int layout) {
        // The empty braces make an anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    /**
     * Returns the live list itself, so callers that change it must notify the adapter afterwards.
     */
    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
