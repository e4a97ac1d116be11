/*
 * Builds the practice tab as a plain list of thirteen labels and turns a tap into the launch of
 * the matching practice screen. onCreateView inflates the shared list layout and feeds it ENTRIES.
 * The click listener passes the row position to open, which resets the product id held in
 * TopicClient and then switches on that position. The switch depends on the order of ENTRIES, so
 * the two must change together.
 */
package com.drarovik.burn.fragment;

import android.app.Activity;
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
import com.drarovik.burn.activity.CustomActivity;
import com.drarovik.burn.activity.EveryDayPricticeActivity;
import com.drarovik.burn.activity.OfflineActivity;
import com.drarovik.burn.activity.StageAccessActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.topic.TopicClient;

/**
 * 练习 tab: the entries of the practice screens.
 */
public class ExerciseFragment extends Fragment {

    /**
     * Row order is what open relies on: index 0 is its first case, and the last label, at index
     * 12, has no case of its own and falls to default.
     */
    private static final String[] ENTRIES = {"每日一练", "章节练习", "高频错题", "押题栏目", "模拟试题", "历年真题",
            "智能测评", "自由组卷", "阶段测评", "错题集", "我的收藏", "做题记录", "离线试卷"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, container, false);
        ((TextView) view.findViewById(R.id.frag_title)).setText("练习");
        ListView list = view.findViewById(R.id.frag_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ENTRIES));
        // The row position equals the index into ENTRIES, because the adapter shows the array
        // unchanged.
        list.setOnItemClickListener((parent, v, position, id) -> open(position));
        return view;
    }

    private void open(int position) {
        Activity ctx = getActivity();
        // The tab's lists are of no product; a product page leaves its id in TopicClient, where the paper lists read it.
        TopicClient.getInstance().setProductId(null);
        // Several rows share a target and differ only in the argument. Rows 1 to 3 call
        // SubjectTableActivity with 121, 120 and 122, rows 4 and 5 call SimulationExamTableAct
        // with "2" and "1", and rows 6 and 7 call CustomActivity with 0 and 1.
        switch (position) {
            case 0: EveryDayPricticeActivity.Companion.start(false, ctx); break;
            case 1: SubjectTableActivity.start(null, ctx, 121); break;
            case 2: SubjectTableActivity.start(null, ctx, 120); break;
            case 3: SubjectTableActivity.start(null, ctx, 122); break;
            case 4: SimulationExamTableAct.start(ctx, "2"); break;
            case 5: SimulationExamTableAct.start(ctx, "1"); break;
            case 6: CustomActivity.start(ctx, 0); break;
            case 7: CustomActivity.start(ctx, 1); break;
            case 8: startActivity(new Intent(ctx, StageAccessActivity.class)); break;
            case 9: ErrorSetActivity.start(ctx); break;
            case 10: MycollectionTypeAct.start(ctx); break;
            case 11: TopicRecordActivity.start(ctx); break;
            default: OfflineActivity.start(ctx); break;
        }
    }
}
