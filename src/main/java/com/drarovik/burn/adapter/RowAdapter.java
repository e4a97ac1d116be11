/*
 * Base for ListView and GridView adapters: subclasses supply rows() and bind(). getView inflates
 * the row layout only when no recycled view is given, then binds it. The count is read from rows()
 * on every call, so a subclass that swaps its list only needs notifyDataSetChanged.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView 适配器基类：一个列表，每行同一布局
 */
public abstract class RowAdapter extends BaseAdapter {

    protected Context mContext;
    private final int rowLayout;

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    RowAdapter(Context context, int rowLayout) {
        this.mContext = context;
        this.rowLayout = rowLayout;
    }

    /** The list shown; each subclass keeps (or replaces) its own. */
    protected abstract List<?> rows();

    protected abstract void bind(View row, int position);

    @Override
    public int getCount() {
        List<?> rows = rows();
        // A null list counts as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached; the list view attaches
            // it.
            convertView = LayoutInflater.from(mContext).inflate(rowLayout, parent, false);
        }
        // bind runs on recycled views too, so it must set every part of the row each time.
        bind(convertView, position);
        return convertView;
    }
}
