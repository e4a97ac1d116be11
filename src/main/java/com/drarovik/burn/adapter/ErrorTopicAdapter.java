/*
 * Lists TopicBean rows and opens ProblemDetailskAct at the tapped one. Its two static helpers are
 * shared with FavoriteItemProvider, which binds its rows with bindTopic. openTopics sends a copy
 * of the whole list under "data" and the position under "pos".
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.practise.ProblemDetailskAct;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题列表，点击查看题目详情
 */
public class ErrorTopicAdapter extends BaseRecyclerAdapter<TopicBean> {

    public ErrorTopicAdapter(Context context) {
        super(context, R.layout.item_two_line);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopic(holder.itemView, mDatas.get(position), position);
        holder.itemView.setOnClickListener(v -> openTopics(mContext, mDatas, position));
    }

    /**
     * Labels the row with its one-based position and type name, e.g. position 2 with type 1 gives
     * "3、" plus typenames[0]. An unknown type gives no name, and an empty stem hides the second
     * line.
     */
    static void bindTopic(View row, TopicBean topic, int position) {
        int type = topic.getType();
        String typeName = type >= 1 && type <= TopicUtils.typenames.length ? TopicUtils.typenames[type - 1] : "";
        ((TextView) row.findViewById(R.id.tv_name)).setText((position + 1) + "、" + typeName);
        TextView stem = row.findViewById(R.id.tv_info);
        stem.setText(topic.getStem());
        stem.setVisibility(TextUtils.isEmpty(topic.getStem()) ? View.GONE : View.VISIBLE);
    }

    static void openTopics(Context context, List<TopicBean> topics, int position) {
        Intent intent = new Intent(context, ProblemDetailskAct.class);
        // An ArrayList copy is put as a Serializable extra, so the detail screen can page through
        // every row.
        intent.putExtra("data", new ArrayList<>(topics));
        intent.putExtra("pos", position);
        context.startActivity(intent);
    }
}
