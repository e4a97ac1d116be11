package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.SubjectBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 侧滑科目/考试/类型列表，选中行高亮
 */
public class SubjectAdapter extends RowAdapter {

    private List data;
    private int selectedPosition = -1;

    public SubjectAdapter(Context context) {
        this(context, new ArrayList<SubjectBean>(), -1);
    }

    public SubjectAdapter(Context context, List<?> items, int selectedPosition) {
        super(context, R.layout.item_text);
        this.data = items == null ? new ArrayList<>() : items;
        this.selectedPosition = selectedPosition;
    }

    @SuppressWarnings("unchecked")
    public List<SubjectBean> getDataList() {
        return data;
    }

    public int getDataCount() {
        return data.size();
    }

    public Object getDataItem(int position) {
        return data.get(position);
    }

    public void setData(List<SubjectBean> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    protected List<?> rows() {
        return data;
    }

    @Override
    protected void bind(View row, int position) {
        TextView nameView = (TextView) row;
        nameView.setText(textOf(data.get(position), "name"));
        nameView.setTextColor(ContextCompat.getColor(mContext,
                position == selectedPosition ? R.color.colorPrimary : R.color.text));
    }

    /**
     * Reads one value of a list item by its JSON key: Gson hands untyped items over as maps, and the
     * drawer lists mix several bean types that share only the key, so a getter or public field of
     * that name is looked up.
     */
    static String textOf(Object item, String key) {
        Object value = null;
        if (item instanceof Map) {
            value = ((Map<?, ?>) item).get(key);
        } else if (item != null) {
            try {
                value = item.getClass().getMethod("get" + Character.toUpperCase(key.charAt(0)) + key.substring(1)).invoke(item);
            } catch (Exception e) {
                try {
                    value = item.getClass().getField(key).get(item);
                } catch (Exception ignored) {
                }
            }
        }
        // Gson reads every JSON number of an untyped item as a Double: 12 arrives as 12.0.
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }
}
