/*
 * Lists papers with two modes of tapping. Outside edit mode a tap goes to OnItemClickListener;
 * inside it a tap toggles the paper in selected and tells OnSelectListener. Leaving edit mode
 * starts the download: ticked papers not already in UserManager's paper list are fetched one after
 * another, given their question list and appended to it. bindPaper draws the row here and in
 * OfflineAdapter.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.UserManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 历年真题/模拟试题列表；编辑模式下勾选试卷下载到离线列表
 */
public class PaperAdapter extends BaseRecyclerAdapter<PaperBean> {

    public interface OnItemClickListener {
        void onItemClick(PaperBean bean, int position);
    }

    public interface OnSelectListener {
        void onSelected();
    }

    private boolean editMode;
    private final List<PaperBean> selected = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnSelectListener onSelectListener;

    public PaperAdapter(Context context, boolean editMode) {
        super(context, R.layout.item_two_line);
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Leaving edit mode ("完成") downloads the ticked papers, with their questions, into the offline list.
        if (this.editMode && !editMode && !selected.isEmpty()) {
            List<PaperBean> papers = UserManager.getInstance().getPaperList();
            List<PaperBean> queue = new ArrayList<>();
            for (PaperBean paper : selected) {
                boolean kept = false;
                for (PaperBean old : papers) {
                    // Papers match by their id text rather than object identity, so a fresh bean
                    // for a paper already stored is skipped.
                    kept |= SubjectAdapter.textOf(old, "id").equals(SubjectAdapter.textOf(paper, "id"));
                }
                if (!kept) queue.add(paper);
            }
            // The toast count is selected.size(), which includes skipped papers: 3 ticked with 1
            // already offline fetches 2 and reports 3.
            download(queue, selected.size());
        }
        // download already holds its own queue list, so clearing selected doesn't touch the
        // pending chain.
        selected.clear();
        this.editMode = editMode;
    }

    /** One paper at a time, so the offline list keeps the order they were ticked in. */
    private void download(List<PaperBean> queue, int count) {
        // The empty queue ends the chain; it is reached at once when every ticked paper was
        // already stored.
        if (queue.isEmpty()) {
            ToastUtils.show("已下载" + count + "套试卷");
            return;
        }
        // Taking from the front keeps the ticked order and shrinks the queue by one per request.
        PaperBean paper = queue.remove(0);
        // Tagging with the context lets OkGo requests be cancelled by that tag.
        OkGo.<HttpResponse<TopicParentBean>>post(mContext.getString(R.string.api_paper_home_url)).tag(mContext)
                .params("app_random_id", App.getAppRandomId()).params("id", paper.getId())
                .execute(new JsonCallback<HttpResponse<TopicParentBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<TopicParentBean>> response) {
                        paper.setList(response.body().getData().getList());
                        // The paper is appended only after its questions are set, so papers added
                        // here carry their list.
                        UserManager.getInstance().getPaperList().add(paper);
                        // The next request starts only from onSuccess; if it isn't called, no
                        // further paper is fetched and no toast appears.
                        download(queue, count);
                    }
                });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperBean paper = mDatas.get(position);
        bindPaper(holder.itemView, paper, editMode, selected.contains(paper));
        CheckBox check = holder.itemView.findViewById(R.id.cb_select);
        holder.itemView.setOnClickListener(v -> {
            if (editMode) {
                // remove returns false for an unticked paper, so this line toggles it.
                if (!selected.remove(paper)) selected.add(paper);
                check.setChecked(selected.contains(paper));
                if (onSelectListener != null) onSelectListener.onSelected();
            } else if (onItemClickListener != null) {
                // position is the one captured when the row was bound.
                onItemClickListener.onItemClick(paper, position);
            }
        });
    }

    /**
     * The checkbox shows only in edit mode. The info line joins year, typename and item_num: 2019,
     * A and 100 give "2019年  A  共100题".
     */
    static void bindPaper(View row, PaperBean paper, boolean editMode, boolean checked) {
        CheckBox check = row.findViewById(R.id.cb_select);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(checked);
        ((TextView) row.findViewById(R.id.tv_name)).setText(SubjectAdapter.textOf(paper, "name"));
        ((TextView) row.findViewById(R.id.tv_info)).setText(SubjectAdapter.textOf(paper, "year") + "年  "
                + SubjectAdapter.textOf(paper, "typename") + "  共" + SubjectAdapter.textOf(paper, "item_num") + "题");
    }
}
