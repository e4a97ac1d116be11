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
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.topic.TopicClient;

/**
 * 章节练习 tab of SubjectDetailsAct for the selected subject.
 */
public class ChapterFragment extends Fragment {

    private SubjectBean subject;
    private TextView title;

    public static ChapterFragment newInstance(SubjectBean subject) {
        ChapterFragment fragment = new ChapterFragment();
        fragment.subject = subject;
        return fragment;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    public void setSubject(SubjectBean subject) {
        this.subject = subject;
        showSubject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        title = view.findViewById(R.id.frag_title);
        ListView list = view.findViewById(R.id.frag_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"开始章节练习"}));
        list.setOnItemClickListener((parent, v, position, id) ->
                SubjectTableActivity.start(TopicClient.getInstance().getProductId(), getActivity(), 121));
        showSubject();
        return view;
    }

    private void showSubject() {
        if (title != null && subject != null) title.setText(subject.getName());
    }
}
