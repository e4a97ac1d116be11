package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.TopicIntroduceBean;

import java.util.List;

/**
 * 试卷详情：题型/大题说明
 */
public class TopicAdapter extends BaseAdapter {

    private Context mContext;
    // The activity clears and refills this list, then notifies.
    private final List<TopicIntroduceBean> topics;

    public TopicAdapter(Context context, List<TopicIntroduceBean> topics) {
        this.mContext = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView).setText(SubjectAdapter.textOf(topics.get(position), "name"));
        return convertView;
    }
}
