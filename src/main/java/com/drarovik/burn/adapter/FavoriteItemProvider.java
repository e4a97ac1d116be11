package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.topic.TopicBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的题目列表，点击查看题目详情
 */
public class FavoriteItemProvider extends BaseRecyclerAdapter<Object> {

    private final Gson gson = new Gson();

    public FavoriteItemProvider(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ErrorTopicAdapter.createHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ErrorTopicAdapter.bindTopic(holder.itemView, toTopic(mDatas.get(position)), position);
        holder.itemView.setOnClickListener(v -> {
            List<TopicBean> topics = new ArrayList<>();
            for (Object item : mDatas) topics.add(toTopic(item));
            ErrorTopicAdapter.openTopics(mContext, topics, position);
        });
    }

    // The list arrives untyped (Gson maps), so each item is re-read as a TopicBean.
    private TopicBean toTopic(Object item) {
        return item instanceof TopicBean ? (TopicBean) item : gson.fromJson(gson.toJsonTree(item), TopicBean.class);
    }
}
