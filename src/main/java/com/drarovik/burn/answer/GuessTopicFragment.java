package com.drarovik.burn.answer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.R;

/**
 * 押题栏目 page of SubjectTableActivity (type 122); the subject is the one in TopicClient.
 */
public class GuessTopicFragment extends Fragment {

    public static GuessTopicFragment newInstance() {
        return new GuessTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("押题栏目");
        ((ListView) view.findViewById(R.id.frag_list)).setEmptyView(view.findViewById(R.id.frag_empty));
        return view;
    }
}
