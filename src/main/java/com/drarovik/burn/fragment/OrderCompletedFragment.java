package com.drarovik.burn.fragment;

import android.content.Intent;

import com.drarovik.burn.activity.me.OrderDetailsAct;
import com.drarovik.burn.bean.OrderResult;

/**
 * Page 1 of MeOrderAct: the same list for paid orders; a row opens OrderDetailsAct.
 */
public class OrderCompletedFragment extends OrderPendingFragment {

    @Override
    protected String status() {
        return "1";
    }

    @Override
    protected String emptyText() {
        return "暂无已完成订单";
    }

    @Override
    protected void open(OrderResult order) {
        startActivity(new Intent(getActivity(), OrderDetailsAct.class).putExtra("data", order));
    }
}
