/*
 * Lists exam types. A tap stores the type's id and name in the guidefile preferences, where
 * App.getExamId and getExamName read them, and marks the current user as past the guide. It then
 * opens MainTabAct or just closes.
 */
package com.drarovik.burn.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.TheTestTypeResult;

/**
 * 考试类型选择：记下所选类型后进入首页
 */
public class TestTypeAdapter extends BaseRecyclerAdapter<TheTestTypeResult> {

    // "1": opened from the guide, so the choice goes on to MainTabAct; otherwise the screen just closes.
    private final String from;

    public TestTypeAdapter(Context context, String from) {
        super(context, R.layout.item_text);
        this.from = from;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TheTestTypeResult testType = mDatas.get(position);
        ((TextView) holder.itemView).setText(SubjectAdapter.textOf(testType, "name"));
        // apply writes to disk later, but readers in the same process see the new values at once.
        holder.itemView.setOnClickListener(v -> {
            // StartPreAct reads "isfirst_<userId>" from "guidefile": true opens MainTabAct directly.
            mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit()
                    .putString("exam_id", SubjectAdapter.textOf(testType, "id"))
                    .putString("exam_name", SubjectAdapter.textOf(testType, "name"))
                    .putBoolean("isfirst_" + App.getUid(), true)
                    .apply();
            if ("1".equals(from)) MainTabAct.launch(mContext, 0);
            // Runs whether or not MainTabAct was opened, so the type screen closes whenever its
            // context is an activity.
            if (mContext instanceof Activity) ((Activity) mContext).finish();
        });
    }
}
