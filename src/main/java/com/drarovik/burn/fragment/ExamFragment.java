/*
 * Lists the exam papers of one type for the current subject and opens a paper's detail screen on a
 * tap. loadPapers sends the product id from TopicClient, the type, page 1 and the subject id, then
 * refills papers and the adapter together, so a row position indexes both. setSubject reloads only
 * while the view exists, which is tracked by adapter being non-null; onDestroyView clears adapter
 * and cancels the pending request.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Paper list of SubjectDetailsAct: type "2" 模拟考试, "1" 历年真题.
 */
public class ExamFragment extends Fragment {

    private SubjectBean subject;
    /**
     * Protected, like subjectId, so subclasses can read it or change how the request is built.
     */
    protected String type;
    private final List<PaperBean> papers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static ExamFragment newInstance(SubjectBean subject, String type) {
        ExamFragment fragment = new ExamFragment();
        fragment.subject = subject;
        fragment.type = type;
        return fragment;
    }

    public void setSubject(SubjectBean subject) {
        this.subject = subject;
        // Before onCreateView the adapter is null, so only the field is stored and onCreateView
        // does the first load.
        if (adapter != null) loadPapers();
    }

    protected String subjectId() {
        // Keeps a missing subject from throwing when the request is built.
        return subject == null ? "" : subject.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        view.findViewById(R.id.frag_title).setVisibility(View.GONE);
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) ->
                PaperDatailAct.Companion.start(getActivity(), papers.get(position), false));
        loadPapers();
        return view;
    }

    private void loadPapers() {
        OkGo.<HttpResponse<List<PaperBean>>>get("https://api.exam-app.example/app/Discover/paperList")
                .tag(this)
                .params("id", TopicClient.getInstance().getProductId())
                .params("app_random_id", App.getAppRandomId())
                .params("type", type)
                .params("pageIndex", 1)
                .params("subject_id", subjectId())
                .execute(new JsonCallback<HttpResponse<List<PaperBean>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<PaperBean>>> response) {
                        List<PaperBean> data = response.body().getData();
                        // Cleared before the null check, so a reply without data leaves an empty
                        // list instead of the previous subject's papers.
                        papers.clear();
                        adapter.clear();
                        if (data == null) return;
                        papers.addAll(data);
                        for (PaperBean paper : data) {
                            adapter.add(paper.getName());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the adapter tells setSubject that the view is gone, so it stops loading.
        adapter = null;
        OkGo.getInstance().cancelTag(this);
    }
}
