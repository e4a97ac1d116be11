/*
 * Shows search results that may be Gson maps or beans, read by key through SubjectAdapter.textOf.
 * Each row shows the name and yearly price, and a tap opens SubjectDetailsAct for that product.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.QuestionBankResult;
import com.google.gson.Gson;

/**
 * 题库搜索结果，点击进入题库详情
 */
public class SearchAdapter extends BaseRecyclerAdapter<Object> {

    public SearchAdapter(Context context) {
        super(context, R.layout.item_two_line);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mDatas.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_name)).setText(SubjectAdapter.textOf(item, "name"));
        ((TextView) row.findViewById(R.id.tv_info)).setText("¥" + SubjectAdapter.textOf(item, "price") + "元/年");
        row.setOnClickListener(v -> {
            // The results arrive untyped (Gson maps), so the product is re-read as a QuestionBankResult.
            Gson gson = new Gson();
            // toJsonTree then fromJson maps the item onto the bean by its JSON keys; keys without
            // a matching field are dropped.
            QuestionBankResult product = gson.fromJson(gson.toJsonTree(item), QuestionBankResult.class);
            // The id is still read from the raw item, not the converted bean.
            SubjectDetailsAct.launch(SubjectAdapter.textOf(item, "id"), mContext, product);
        });
    }
}
