/*
 * Lists a subject's frequently missed questions and opens a practice session at the tapped one.
 * onCreateView builds the list and calls load(), which fetches the items for the subject id.
 * load() fills topics and the adapter with stems in the same order, so a row position is also an
 * index into topics. start() sets the TopicClient singleton up for held-topic practice, hands a
 * copy of topics to TopicUtils and opens TopicActivity. Requests tagged with this fragment are
 * cancelled in onDestroyView.
 */
package com.drarovik.burn.activity.practise;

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
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 高频错题 page of SubjectTableActivity (type 120): the subject's most missed questions; a row starts them there.
 */
public class EasyWrongFragment extends Fragment {

    /**
     * Set only through newInstance; each use checks it for null, giving an empty title name and a
     * null subject_id.
     */
    private SubjectBean subject;
    /**
     * Parallel to the adapter rows, one bean per stem, in the same order.
     */
    private final List<TopicBean> topics = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static EasyWrongFragment newInstance(SubjectBean subject) {
        EasyWrongFragment fragment = new EasyWrongFragment();
        fragment.subject = subject;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("高频错题：" + (subject == null ? "" : subject.getName()));
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> start(position));
        load();
        return view;
    }

    private void load() {
        OkGo.<HttpResponse<List<TopicBean>>>get("https://api.quiz.example/Quiz_app/ModuleExercise/easyWrongItems")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("subject_id", subject == null ? null : subject.getId())
                .execute(new JsonCallback<HttpResponse<List<TopicBean>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<TopicBean>>> response) {
                        List<TopicBean> data = response.body().getData();
                        // Both lists are cleared before the null check, so a reply with no data
                        // empties the list.
                        topics.clear();
                        adapter.clear();
                        if (data == null) return;
                        topics.addAll(data);
                        for (TopicBean topic : data) adapter.add(topic.getStem());
                    }
                });
    }

    // Practised like the error set: the held questions, graded as "error_prone".
    private void start(int position) {
        // A null url makes TopicActivity use the held list. currentIndex opens the tapped row;
        // timer 0 means no countdown. Practice mode reveals each answer once judged, and continue
        // false clears earlier answers.
        TopicClient.getInstance().setCnID(null).setCnName(null).setIsUnified(-1).setCurrentIndex(position)
                .setUrl(null).setPam(null).setSubmit_url(R.string.api_submit_my_wrong_url).setMode(4)
                .setPracticeMode(true).setContinue(false).setTimer(0).setOldShowAnswer(false).setRord(false)
                .setLocation(false).setDialog(true).setScore(0).setRealSourceId("0").setRealSourceName("error_prone");
        // A copy, so a later reload clearing topics does not empty the session's list.
        TopicUtils.setTopicList(new ArrayList<>(topics));
        startActivity(new Intent(getActivity(), TopicActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending fetch so its callback does not touch the destroyed view's adapter.
        OkGo.getInstance().cancelTag(this);
    }
}
