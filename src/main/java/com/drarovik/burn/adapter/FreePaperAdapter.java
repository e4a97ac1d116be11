/*
 * A grid of question-type chips that toggle when tapped. replaceAll refills the adapter's own list
 * with the given beans. Each chip shows SubjectAdapter.textOf(bean, "name") and is coloured by
 * isSelected(). A tap flips the bean's selected flag and redraws only that item.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.FreePapaerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由组卷题型网格，点击切换选中
 */
public class FreePaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Final and refilled in place; a null input leaves the grid empty.
     */
    private final List<FreePapaerBean.SubjectsBean.TypeBean> types = new ArrayList<>();

    public FreePaperAdapter(Context context) {
        this.mContext = context;
    }

    // The beans are kept as given: the activity reads isSelected() on the same objects.
    public void replaceAll(List<FreePapaerBean.SubjectsBean.TypeBean> list) {
        types.clear();
        if (list != null) types.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseRecyclerAdapter.holder(mContext, parent, R.layout.item_chip);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreePapaerBean.SubjectsBean.TypeBean bean = types.get(position);
        TextView chip = (TextView) holder.itemView;
        chip.setText(SubjectAdapter.textOf(bean, "name"));
        chip.setTextColor(ContextCompat.getColor(mContext, bean.isSelected() ? R.color.colorPrimary : R.color.paragraph));
        // The tap flips the shared bean, then notifyItemChanged rebinds this one chip so its
        // colour follows.
        chip.setOnClickListener(v -> {
            bean.setSelected(!bean.isSelected());
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
