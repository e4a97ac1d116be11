/*
 * Lists one text row per knowledge point of a result event, giving its right count, total and
 * rate. With no event or no points, the list's empty view shows.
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
import com.drarovik.burn.topic.TopicResultEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the knowledge-point data of the result report (TopicResultEvent.knows).
 */
public class DataFragment extends Fragment {

    /**
     * Held only in this field, so a fragment rebuilt by the system gets null and shows the empty
     * view.
     */
    private TopicResultEvent event;

    public static DataFragment newInstance(TopicResultEvent event) {
        DataFragment fragment = new DataFragment();
        fragment.event = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("知识点数据");
        List<String> rows = new ArrayList<>();
        if (event != null && event.knows != null) {
            for (TopicResultEvent.Know know : event.knows) {
                // For a point with 8 of 10 answered right and a rate of 80, this reads
                // name：答对8/10题，正确率80%; a null field prints as null.
                rows.add(know.name + "：答对" + know.correct + "/" + know.total + "题，正确率" + know.rate + "%");
            }
        }
        ListView list = view.findViewById(R.id.frag_list);
        list.setEmptyView(view.findViewById(R.id.frag_empty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
