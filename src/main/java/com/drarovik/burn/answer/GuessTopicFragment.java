package com.drarovik.burn.answer;

import com.drarovik.burn.fragment.ExamFragment;
import com.drarovik.burn.topic.TopicClient;

/**
 * 押题栏目 page of SubjectTableActivity (type 122): the mock papers of the subject in TopicClient.
 */
public class GuessTopicFragment extends ExamFragment {

    public static GuessTopicFragment newInstance() {
        GuessTopicFragment fragment = new GuessTopicFragment();
        fragment.type = "2";
        return fragment;
    }

    @Override
    protected String subjectId() {
        return TopicClient.getInstance().getSubjectId();
    }
}
