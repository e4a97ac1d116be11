package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.OrderDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细：考试名称、价格
 */
public class OrderDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderDetailResult> details = new ArrayList<>();

    public OrderDetailAdapter(Context context, List<OrderDetailResult> details) {
        this.mContext = context;
        if (details != null) this.details = details;
    }

    public void setData(List<OrderDetailResult> list) {
        details = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_two_line, parent, false);
        }
        OrderDetailResult detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(detail.getExam_name());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText("¥" + detail.getPrice());
        return convertView;
    }
}
