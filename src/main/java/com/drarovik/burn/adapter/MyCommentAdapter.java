/*
 * Shows each NetFriendShareBean's content as a single text row. The item_text layout's root is
 * itself the TextView, so onBindViewHolder casts itemView directly and adds no click handling.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.NetFriendShareBean;

/**
 * 我的评论
 */
public class MyCommentAdapter extends BaseRecyclerAdapter<NetFriendShareBean> {

    public MyCommentAdapter(Context context) {
        super(context, R.layout.item_text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mDatas.get(position).getContent());
    }
}
