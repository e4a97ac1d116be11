package com.drarovik.burn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.bean.OrderResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of MeOrderAct: pending orders; a row opens ConfirmOrderAct to pay it.
 */
public class OrderPendingFragment extends Fragment {

    // No order-list endpoint exists in the first commit, so the list stays empty.
    private final List<OrderResult> orders = new ArrayList<>();
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        view.findViewById(R.id.frag_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.frag_empty)).setText("暂无待付款订单");
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, orders));
        list.setOnItemClickListener((parent, v, position, id) -> {
            if (!editing) {
                startActivity(new Intent(getActivity(), ConfirmOrderAct.class).putExtra("data", orders.get(position)));
            }
        });
        return view;
    }

    public boolean isEditable() {
        return !orders.isEmpty();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
