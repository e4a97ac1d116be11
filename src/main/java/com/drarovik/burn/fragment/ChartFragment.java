/*
 * Builds a column chart in code from the knowledge points of a result event. There is one green
 * column per point, with its rate as both height and label, and the point names run along the x
 * axis. With no event or no points, the chart is empty.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovik.burn.topic.TopicResultEvent;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * The knowledge-point chart of the result report: one column per chapter, its rate of right answers.
 */
public class ChartFragment extends Fragment {

    /**
     * Set only through newInstance; a fragment that the system re-creates has it null and shows an
     * empty chart.
     */
    private TopicResultEvent event;

    public static ChartFragment newInstance(TopicResultEvent event) {
        ChartFragment fragment = new ChartFragment();
        fragment.event = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Column> columns = new ArrayList<>();
        List<AxisValue> names = new ArrayList<>();
        if (event != null && event.knows != null) {
            for (TopicResultEvent.Know know : event.knows) {
                List<SubcolumnValue> value = new ArrayList<>();
                // A null rate becomes a zero-height column instead of throwing.
                value.add(new SubcolumnValue(know.rate == null ? 0 : know.rate.floatValue(), 0xFF3CC48D));
                columns.add(new Column(value).setHasLabels(true));
                // The axis value's index equals the column's position, since names grows by one
                // with each column: the first point gets 0, the second gets 1.
                names.add(new AxisValue(names.size()).setLabel(know.name));
            }
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(names));
        data.setAxisYLeft(new Axis().setHasLines(true));
        ColumnChartView chart = new ColumnChartView(getActivity());
        chart.setColumnChartData(data);
        return chart;
    }
}
