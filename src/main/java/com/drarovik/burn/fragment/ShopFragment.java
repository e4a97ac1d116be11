/*
 * Shows the product catalogue as a list and lets the title row act as the search entry.
 * loadProducts fetches every product and stores the beans in products and one text row per bean in
 * the adapter, in the same order. A tap uses the row position to take the bean and open its detail
 * screen.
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
import com.drarovik.burn.activity.SearchActivity;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城 tab: the search entry and the product list.
 */
public class ShopFragment extends Fragment {

    /**
     * Parallel to the adapter's rows: row i shows products.get(i).
     */
    private final List<QuestionBankResult> products = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        // The shared layout's title view is reused as a tappable search field.
        TextView search = view.findViewById(R.id.frag_title);
        search.setText("搜索题库");
        search.setOnClickListener(v -> SearchActivity.Companion.start(getActivity()));
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            QuestionBankResult bean = products.get(position);
            SubjectDetailsAct.launch(bean.getId(), getActivity(), bean);
        });
        loadProducts();
        return view;
    }

    private void loadProducts() {
        // No product-list endpoint exists; the search endpoint with an empty name lists every product.
        OkGo.<HttpResponse<List<QuestionBankResult>>>post("https://api.quizstore.example/quiz_app/Basic/searchProduct")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("name", "")
                .execute(new JsonCallback<HttpResponse<List<QuestionBankResult>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<QuestionBankResult>>> response) {
                        List<QuestionBankResult> data = response.body().getData();
                        // Cleared before the null check, so a reply without data shows the empty
                        // view. A reply with success false is raised as an error by JsonCallback
                        // and leaves the old rows in place.
                        products.clear();
                        adapter.clear();
                        if (data == null) return;
                        products.addAll(data);
                        for (QuestionBankResult bean : data) {
                            // Example: a bank named Y priced 30 becomes the row "Y    ￥30".
                            adapter.add(bean.getName() + "    ￥" + bean.getPrice());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any product request still tagged with this fragment once its view is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
