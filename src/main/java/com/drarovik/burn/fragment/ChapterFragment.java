/*
 * Lists the chapters of one subject and starts a practice session for a tapped chapter. The
 * subject can arrive before or after the view exists: newInstance and setSubject store it, and
 * showSubject fills the title and rows only once both are present, so onCreateView calls it again.
 * startChapter configures the shared TopicClient singleton and only then opens TopicActivity.
 */
package com.drarovik.burn.fragment;

import android.content.Context;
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
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.topic.TopicClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节练习: the chapters of the selected subject (SubjectDetailsAct's tab); a chapter starts its questions.
 */
public class ChapterFragment extends Fragment {

    private SubjectBean subject;
    private TextView title;
    private ArrayAdapter<String> adapter;

    public static ChapterFragment newInstance(SubjectBean subject) {
        ChapterFragment fragment = new ChapterFragment();
        fragment.subject = subject;
        return fragment;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    /**
     * Refreshes at once if the view exists; otherwise onCreateView shows the subject later.
     */
    public void setSubject(SubjectBean subject) {
        this.subject = subject;
        showSubject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        title = view.findViewById(R.id.frag_title);
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Row positions match getChapters because showSubject adds the names in that list's order.
        list.setOnItemClickListener((parent, v, position, id) -> startChapter(getActivity(), subject.getChapters().get(position)));
        showSubject();
        return view;
    }

    private void showSubject() {
        // title is set only in onCreateView, so a null title means the view isn't built yet and
        // the display waits for it.
        if (title == null || subject == null) return;
        title.setText(subject.getName());
        // Clearing first stops a second setSubject from stacking the chapters of two subjects.
        adapter.clear();
        List<SubjectBean> chapters = subject.getChapters();
        if (chapters != null) for (SubjectBean chapter : chapters) adapter.add(chapter.getName());
    }

    /** Practises one chapter: TopicActivity fetches its questions and hands the answers in for grading. */
    public static void startChapter(Context context, SubjectBean chapter) {
        Map<String, Object> pam = new HashMap<>();
        pam.put("app_random_id", App.getAppRandomId());
        pam.put("id", chapter.getId());
        // Each of these setters runs on every call, so values from an earlier session are
        // overwritten. The chapter id serves as the cnID and the real source id, while the
        // question object and the record id are reset to null and the index to 0.
        TopicClient.getInstance().setmTopic(null).setIsUnified(-1).setCurrentIndex(0)
                .setmClass(TopicParentBean.class)
                .setUrl(R.string.api_chapter_exercise_url)
                .setPam(pam)
                .setSubmit_url(R.string.api_chapter_submit_url)
                .setMode(1).setPracticeMode(true).setContinue(false).setTimer(0)
                .setOldShowAnswer(false).setRord(false).setLocation(false).setDialog(true).setScore(100)
                .setCnID(chapter.getId()).setCnName(chapter.getName())
                .setRealSourceId(chapter.getId()).setRealSourceName("chapter_record").setRecordId(null);
        context.startActivity(new Intent(context, TopicActivity.class));
    }
}
