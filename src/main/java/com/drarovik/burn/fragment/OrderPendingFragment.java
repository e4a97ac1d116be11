/*
 * Lists the user's orders of one status, fetched from the server, and opens a screen for an order
 * when its row is tapped. onCreateView sets up the list and registers for events; loadOrders then
 * posts the value of status() and fills the orders list and the adapter in the same order, so a
 * row position indexes orders directly. A PaySuccessEvent reloads the list, and setEditing
 * switches the list between plain taps and multiple selection. Subclasses change only status,
 * emptyText and open to reuse the whole flow for another status.
 */
package com.drarovik.burn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.event.PaySuccessEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of MeOrderAct: pending orders; a row opens ConfirmOrderAct to pay it. In edit mode rows are
 * only marked.
 */
public class OrderPendingFragment extends Fragment {

    /**
     * Kept parallel to the adapter, so row i of the list always describes orders.get(i).
     */
    protected final List<OrderResult> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    /**
     * When true, taps only toggle the row's checked state and do not open the order.
     */
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        view.findViewById(R.id.frag_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.frag_empty)).setText(emptyText());
        list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        // The activated layout draws checked rows highlighted, which is what makes the selection
        // visible in multiple choice mode.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            if (!editing) open(orders.get(position));
        });
        EventBus.getDefault().register(this);
        loadOrders();
        return view;
    }

    protected String status() {
        return "0";
    }

    protected String emptyText() {
        return "暂无待付款订单";
    }

    protected void open(OrderResult order) {
        startActivity(new Intent(getActivity(), ConfirmOrderAct.class).putExtra("data", order));
    }

    private void loadOrders() {
        OkGo.<HttpResponse<List<OrderResult>>>post("https://api.exam-app.example/app/Order/orderList")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("status", status())
                .execute(new JsonCallback<HttpResponse<List<OrderResult>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<OrderResult>>> response) {
                        List<OrderResult> data = response.body().getData();
                        // Both lists are cleared before the null check, so a reply without data
                        // leaves the list empty and shows the empty view. A reply with success
                        // false never reaches this point: JsonCallback raises it as an error, and
                        // the previous rows stay.
                        orders.clear();
                        adapter.clear();
                        if (data == null) return;
                        orders.addAll(data);
                        for (OrderResult order : data) {
                            // Example: an exam named X with actual price 99 becomes a two-line
                            // row, "X    ￥99" over the order number and the date.
                            adapter.add(order.getExam_name() + "    ￥" + order.getActual_price() + "\n订单号：" + order.getOrderid() + "  " + order.getAdddate());
                        }
                    }
                });
    }

    /**
     * Every registered page, pending or completed, refetches its own status after a payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        loadOrders();
    }

    /**
     * Editing is offered only while at least one order is loaded.
     */
    public boolean isEditable() {
        return !orders.isEmpty();
    }

    /** MeOrderAct passes its flag before flipping it, so the argument is whether editing was on. */
    public void setEditing(boolean wasEditing) {
        editing = !wasEditing;
        // Checks are dropped on every switch, so turning edit mode off and on again starts with no
        // rows marked.
        list.clearChoices();
        list.setChoiceMode(editing ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Ends requests still running that loadOrders tagged with this fragment, now that the view
        // they fill is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
