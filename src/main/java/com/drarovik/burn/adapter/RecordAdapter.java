/*
 * Lists practice records with name, creation time and score, each with a visible delete action. A
 * row tap resets the shared TopicClient for review, hands the record's stored questions to
 * TopicUtils and opens TopicActivity. A delete tap passes the record and then a message to
 * OnRecordListener, leaving the removal to it.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.RecordBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;

/**
 * 做题记录
 */
public class RecordAdapter extends BaseRecyclerAdapter<RecordBean> {

    public interface OnRecordListener {
        void onMessage(String s);

        void onDelete(RecordBean data);
    }

    /**
     * Used without a null check, so the constructor needs a non-null listener.
     */
    private final OnRecordListener listener;
    // The record type the rows belong to (the activity's current type filter).
    private int type;

    public RecordAdapter(Context context, OnRecordListener listener) {
        super(context, R.layout.item_two_line);
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordBean record = mDatas.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_name)).setText(SubjectAdapter.textOf(record, "name"));
        ((TextView) row.findViewById(R.id.tv_info)).setText(record.getCreate_time() + "  得分：" + record.getScore());
        // A record reopens its questions for review (mode 13: held topics, answers shown, nothing handed in).
        row.setOnClickListener(v -> {
            // The singleton keeps whatever an earlier screen set, so each setting is given here;
            // the record id goes to both setCnID and setRecordId.
            TopicClient.getInstance().setmTopic(null).setCnID(record.getId()).setCnName(record.getName()).setIsUnified(-1).setCurrentIndex(0)
                    .setUrl(null).setPam(null).setSubmit_url(null).setMode(13).setPracticeMode(true).setContinue(false)
                    .setTimer(0).setOldShowAnswer(true).setRord(false).setLocation(false).setDialog(false).setRecordId(record.getId());
            // The questions travel through TopicUtils here, while setmTopic was given null.
            TopicUtils.setTopicList(record.getList());
            mContext.startActivity(new Intent(mContext, TopicActivity.class));
        });
        View delete = row.findViewById(R.id.tv_action);
        // Set at every bind because the row layout is shared.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            listener.onDelete(record);
            // Sent right after onDelete returns, whatever it did.
            listener.onMessage("已删除");
        });
    }
}
