package com.drarovik.burn.activity.practise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.bean.SubjectBean;

/**
 * 高频错题 page of SubjectTableActivity (type 120) for one subject.
 */
public class EasyWrongFragment extends Fragment {

    private SubjectBean subject;

    public static EasyWrongFragment newInstance(SubjectBean subject) {
        EasyWrongFragment fragment = new EasyWrongFragment();
        fragment.subject = subject;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("高频错题：" + (subject == null ? "" : subject.getName()));
        ((ListView) view.findViewById(R.id.frag_list)).setEmptyView(view.findViewById(R.id.frag_empty));
        return view;
    }
}
