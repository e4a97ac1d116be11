/*
 * Shows favourite questions whose items may be TopicBean or untyped objects; toTopic converts each
 * one before ErrorTopicAdapter.bindTopic fills the row. A tap converts the whole list and sets
 * TopicClient up for held-topic practice starting at the tapped position. It then stores that list
 * in TopicUtils and opens TopicActivity.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的题目列表，点击从该题起练习
 */
public class FavoriteItemProvider extends BaseRecyclerAdapter<Object> {

    /**
     * One Gson instance reused for every conversion.
     */
    private final Gson gson = new Gson();

    public FavoriteItemProvider(Context context) {
        super(context, R.layout.item_two_line);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ErrorTopicAdapter.bindTopic(holder.itemView, toTopic(mDatas.get(position)), position);
        holder.itemView.setOnClickListener(v -> {
            List<TopicBean> topics = new ArrayList<>();
            // Converted afresh on each tap, so non-TopicBean items become new beans that
            // TopicActivity then numbers and resets.
            for (Object item : mDatas) topics.add(toTopic(item));
            // The favourites are practised from the tapped one on; nothing is handed in.
            TopicClient.getInstance().setCnID(null).setCnName(null).setIsUnified(-1).setCurrentIndex(position)
                    .setUrl(null).setPam(null).setSubmit_url(null).setMode(0).setPracticeMode(true).setContinue(false)
                    .setTimer(0).setOldShowAnswer(false).setRord(false).setLocation(false).setDialog(true).setScore(0)
                    .setRealSourceId("0").setRealSourceName("favorite");
            // TopicActivity reads this list because url is null. With a null submit url its submit
            // button is hidden, so this practice is never posted.
            TopicUtils.setTopicList(topics);
            mContext.startActivity(new Intent(mContext, TopicActivity.class));
        });
    }

    // The list arrives untyped (Gson maps), so each item is re-read as a TopicBean.
    private TopicBean toTopic(Object item) {
        // Non-bean items go through a JSON tree and back as TopicBean; a TopicBean is returned as
        // is.
        return item instanceof TopicBean ? (TopicBean) item : gson.fromJson(gson.toJsonTree(item), TopicBean.class);
    }
}
