/*
 * Lists downloaded papers from mDatas, drawing each row through PaperAdapter.bindPaper so both
 * paper lists share one row. In edit mode a tap toggles the paper in selected, and deleteSelected
 * drops those papers from this list and from UserManager's paper list. Outside edit mode a tap
 * loads the shared TopicClient singleton with the paper's stored questions. It then opens
 * PaperDatailAct in offline mode.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.drarovik.burn.R;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载（离线）试卷列表；编辑模式下勾选删除
 */
public class OfflineAdapter extends BaseRecyclerAdapter<PaperBean> {

    private boolean editMode;
    /**
     * Holds the same references as mDatas; contains, remove and removeAll depend on PaperBean
     * equality.
     */
    private final List<PaperBean> selected = new ArrayList<>();

    public OfflineAdapter(Context context) {
        super(context, R.layout.item_two_line);
    }

    /**
     * Doesn't notify: the caller must refresh so bindPaper shows or hides the checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Replaces the whole selection, and false just empties it; like setEditMode, no rows are
     * redrawn here.
     */
    public void selectAll(boolean all) {
        selected.clear();
        if (all) selected.addAll(mDatas);
    }

    // Kotlin reads this as the property allSelected.
    public boolean getAllSelected() {
        // An empty list counts as not all selected, so a select-all state stays off when nothing
        // is listed.
        return !mDatas.isEmpty() && selected.size() == mDatas.size();
    }

    public void deleteSelected() {
        // The same objects are removed from both lists; the caller must notify afterwards to
        // redraw.
        mDatas.removeAll(selected);
        UserManager.getInstance().getPaperList().removeAll(selected);
        selected.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperBean paper = mDatas.get(position);
        PaperAdapter.bindPaper(holder.itemView, paper, editMode, selected.contains(paper));
        CheckBox check = holder.itemView.findViewById(R.id.cb_select);
        holder.itemView.setOnClickListener(v -> {
            if (editMode) {
                // remove returns false when the paper wasn't ticked, so this one line toggles it.
                if (!selected.remove(paper)) selected.add(paper);
                // Sets the checkbox in place instead of rebinding the row.
                check.setChecked(selected.contains(paper));
            } else {
                // PaperDatailAct's offline mode keeps the topics and urls already set, so they are set here: the
                // paper's stored questions and no url to load, so it opens without the server.
                Map<String, Object> pam = new HashMap<>();
                // The random id and paper id become the parameters TopicClient holds alongside the
                // record url.
                pam.put("app_random_id", App.getAppRandomId());
                pam.put("id", paper.getId());
                TopicClient.getInstance().setmTopic(paper.getList()).setIsUnified(-1).setCurrentIndex(0)
                        .setUrl(null).setPam(pam).setSubmit_url(R.string.api_paper_record_url)
                        .setOldShowAnswer(false).setRord(true).setLocation(false);
                // TopicActivity would take an earlier session's list there before the held topics.
                TopicUtils.setTopicList(null);
                PaperDatailAct.Companion.start(mContext, paper, true);
            }
        });
    }
}
