/*
 * A list tab that posts a request for the burned question banks, shows each bank's name in a
 * ListView and, on a tap, opens CommonPickerActivity with the tapped bank first. burnBeans and the
 * adapter are filled together in the same order, so a row position indexes both. The pending
 * request is tagged with the fragment and cancelled when the view is destroyed.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.CommonPickerActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.BurnBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 焚 tab: the burned question banks; a row opens them in CommonPickerActivity.
 */
public class BurnFragment extends Fragment {

    /**
     * Mirrors the adapter's rows one for one; open reads it by the clicked position.
     */
    private final List<BurnBean> burnBeans = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("已焚题库");
        ListView list = view.findViewById(R.id.frag_list);
        // The empty view shows until a reply adds rows, and again if a reply has no data.
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> open(position));
        loadBurnItems();
        return view;
    }

    private void open(int position) {
        // CommonPickerActivity builds its subject picker from the first entry, so the tapped one goes first.
        ArrayList<BurnBean> picked = new ArrayList<>(burnBeans);
        // For banks [A, B, C] and a tap on row 2, this gives [C, A, B]; working on a copy leaves
        // burnBeans in list order.
        BurnBean bean = picked.remove(position);
        picked.add(0, bean);
        List<BurnBean.Subject> subjects = bean.getSubject();
        // For a bank with no subjects, null is passed for both the subject id and the subject
        // name.
        BurnBean.Subject first = subjects == null || subjects.isEmpty() ? null : subjects.get(0);
        CommonPickerActivity.start(getActivity(), 131, picked, first == null ? null : first.getSubjectid(),
                bean.getName(), first == null ? null : first.getSubjectname());
    }

    private void loadBurnItems() {
        OkGo.<HttpResponse<List<BurnBean>>>post("https://api.quizbank.example/quiz_app/Burn/getBurnItem")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("type", "burn")
                .execute(new JsonCallback<HttpResponse<List<BurnBean>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<BurnBean>>> response) {
                        List<BurnBean> data = response.body().getData();
                        // Both lists are cleared before the null check, so a reply without data
                        // empties the screen instead of keeping the old rows.
                        burnBeans.clear();
                        adapter.clear();
                        if (data == null) return;
                        burnBeans.addAll(data);
                        for (BurnBean bean : data) {
                            adapter.add(bean.getName());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending request, so its callback can't fill the adapter of a view that no
        // longer exists.
        OkGo.getInstance().cancelTag(this);
    }
}
