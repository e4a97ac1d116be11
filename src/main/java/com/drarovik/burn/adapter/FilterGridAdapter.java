package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.SubjectResult;

import java.util.List;

/**
 * 试卷筛选（科目/年份）网格
 */
public class FilterGridAdapter extends RowAdapter {

    // The activity refills this same list and then notifies, so it is kept, never replaced.
    private List data;
    public int selectedPosition = -1;

    public FilterGridAdapter(Context context, List<?> data) {
        super(context, R.layout.item_chip);
        this.data = data;
    }

    /**
     * The activity reads the tapped item through this call only, so the tap is marked here.
     */
    public Object getItemAt(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        return data.get(position);
    }

    @SuppressWarnings("unchecked")
    public void setData(List<?> list) {
        if (list != data) {
            data.clear();
            if (list != null) data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void reset() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    protected List<?> rows() {
        return data;
    }

    @Override
    protected void bind(View row, int position) {
        Object item = data.get(position);
        TextView chip = (TextView) row;
        chip.setText(item instanceof SubjectResult ? ((SubjectResult) item).subjectname : String.valueOf(item));
        chip.setTextColor(ContextCompat.getColor(mContext,
                position == selectedPosition ? R.color.colorPrimaryDark : R.color.paragraph));
    }
}
