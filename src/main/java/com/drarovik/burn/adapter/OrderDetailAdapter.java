/*
 * Feeds a ListView with order lines: each OrderDetailResult becomes an item_two_line row with the
 * exam name and its price prefixed by ¥.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.OrderDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细：考试名称、价格
 */
public class OrderDetailAdapter extends RowAdapter {

    private List<OrderDetailResult> details = new ArrayList<>();

    public OrderDetailAdapter(Context context, List<OrderDetailResult> details) {
        super(context, R.layout.item_two_line);
        // A null list keeps the empty default, so getCount returns 0.
        if (details != null) this.details = details;
    }

    public void setData(List<OrderDetailResult> list) {
        // Takes the caller's list itself, not a copy, and redraws.
        details = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    protected List<?> rows() {
        return details;
    }

    @Override
    protected void bind(View row, int position) {
        OrderDetailResult detail = details.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(detail.getExam_name());
        ((TextView) row.findViewById(R.id.tv_info)).setText("¥" + detail.getPrice());
    }
}
