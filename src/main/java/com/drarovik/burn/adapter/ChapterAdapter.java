/*
 * Shows each ChapterPracticeResult as one text row, using the text SubjectAdapter.textOf returns
 * for the key "name". Rows come from item_text through BaseRecyclerAdapter.holder, and the root
 * view is cast to TextView. The list is held as given, so the owner must notify after changing it.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.ChapterPracticeResult;

import java.util.List;

/**
 * 阶段测评：章节练习结果
 */
public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ChapterPracticeResult> records;

    public ChapterAdapter(Context context, List<ChapterPracticeResult> records) {
        this.mContext = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseRecyclerAdapter.holder(mContext, parent, R.layout.item_text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(SubjectAdapter.textOf(records.get(position), "name"));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return records == null ? 0 : records.size();
    }
}
