package com.drarovik.burn.answer;

import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.fragment.ChapterFragment;

/**
 * 章节练习 page of SubjectTableActivity (type 121): the subject's chapters, as on the product page.
 */
public class SectionPracticeFragment extends ChapterFragment {

    public static SectionPracticeFragment newInstance(SubjectBean subject) {
        SectionPracticeFragment fragment = new SectionPracticeFragment();
        fragment.setSubject(subject);
        return fragment;
    }
}
