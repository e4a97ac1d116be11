/*
 * Wraps a BaseRecyclerAdapter so an empty list shows one placeholder row: the count is never below
 * 1, and the placeholder takes TYPE_EMPTY. Data edits work on the inner adapter's list and end in
 * notifyDataSetChanged here. An observer turns the inner adapter's own notifications into full
 * refreshes. Other view types are created and bound by the inner adapter.
 */
package com.drarovik.burn.base;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 包装一个列表适配器，没有数据时显示空视图
 */
public class AdapterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Integer.MIN_VALUE marks the placeholder, so inner view types must differ from it.
     */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private final BaseRecyclerAdapter<T> mInner;
    private final View mEmptyView;

    public AdapterWrapper(BaseRecyclerAdapter<? extends T> inner) {
        this(inner, null);
    }

    @SuppressWarnings("unchecked")
    public AdapterWrapper(BaseRecyclerAdapter<? extends T> inner, View emptyView) {
        // The unchecked cast lets setData and addData take List<T>; the inner list must accept
        // such items.
        mInner = (BaseRecyclerAdapter<T>) inner;
        mEmptyView = emptyView;
        // 内部适配器自己刷新（如勾选）时，也要刷新外层
        mInner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Every inner change, even a ranged one, becomes a full refresh, because the count
                // may switch between the placeholder and real rows.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public BaseRecyclerAdapter<T> getInnerAdapter() {
        return mInner;
    }

    public List<T> getItems() {
        // The inner adapter's live list, so edits to it show after a notify.
        return mInner.getDatas();
    }

    public int getDataCount() {
        return getItems().size();
    }

    public void setData(List<T> data) {
        // Clears and then adds, so setData(null) just empties the list; clear depends on that.
        getItems().clear();
        addData(data);
    }

    public void addData(List<T> data) {
        if (data != null) getItems().addAll(data);
        // Notifies even when data is null and nothing was added.
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        getItems().remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public int getItemCount() {
        int count = mInner.getItemCount();
        // 0 items give 1 row, the placeholder; 5 items give 5.
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder type is returned only while the inner list is empty.
        return mInner.getItemCount() == 0 ? TYPE_EMPTY : mInner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_EMPTY) return mInner.onCreateViewHolder(parent, viewType);
        View view = mEmptyView;
        // Without a supplied view a centred 暂无数据 text is built; a supplied view is first detached
        // from any earlier parent, since a view has one parent.
        if (view == null) {
            TextView tv = new TextView(parent.getContext());
            tv.setText("暂无数据");
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 100, 0, 100);
            view = tv;
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Match-parent params let the placeholder fill the list area.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder needs no binding.
        if (getItemViewType(position) != TYPE_EMPTY) mInner.onBindViewHolder(holder, position);
    }
}
