/*
 * Lists a paper's section descriptions, one name per text row. The list reference is kept, so the
 * activity's refills show after notifyDataSetChanged.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.TopicIntroduceBean;

import java.util.List;

/**
 * 试卷详情：题型/大题说明
 */
public class TopicAdapter extends RowAdapter {

    // The activity clears and refills this list, then notifies.
    private final List<TopicIntroduceBean> topics;

    public TopicAdapter(Context context, List<TopicIntroduceBean> topics) {
        super(context, R.layout.item_text);
        this.topics = topics;
    }

    @Override
    protected List<?> rows() {
        return topics;
    }

    @Override
    protected void bind(View row, int position) {
        ((TextView) row).setText(SubjectAdapter.textOf(topics.get(position), "name"));
    }
}
