/*
 * Lists exam papers for one product in a paged, pull-to-refresh list, filtered by a subject and a
 * year picked from two grid panels. initEvery reads the "type" extra, binds views (the title
 * depends on type), builds adapters and listeners, then loads the subjects and starts a refresh.
 * Refresh and load-more both go through the refresh layout's listener, which sets pageIndex and
 * calls loadPapers. onPapersLoaded replaces the items on refresh and appends them on load-more.
 * subjectId and year hold the current filter, are sent with every paper request, and change only
 * through the grid clicks and the reset header.
 */
package com.drarovik.burn.activity.practise;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.R;
import com.drarovik.burn.adapter.FilterGridAdapter;
import com.drarovik.burn.adapter.PaperAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.AdapterWrapper;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.DividerDecoration;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.bean.SubjectResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SimulationExamTableAct extends BaseActivity {
    private View backView;
    private TextView titleText;
    private SuperButton actionButton;
    private TextView totalText;
    private TextView subjectNameText;
    private TextView yearNameText;
    private LinearLayout subjectLayout;
    private GridView subjectGrid;
    private LinearLayout yearLayout;
    private GridView yearGrid;
    private View maskView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView contentList;

    /**
     * Backing lists handed to the two grid adapters. onSubjectsLoaded clears and refills them,
     * then notifies the adapters.
     */
    private  List<String> years = new ArrayList<>();
    private List<SubjectResult> subjects = new ArrayList<>();
    private PaperAdapter paperAdapter;
    private AdapterWrapper adapterWrapper;
    /**
     * 1-based page number sent to the server. It is reset to 1 on refresh, incremented on
     * load-more and stepped back when a load-more fails.
     */
    private int pageIndex = 1;
    private FilterGridAdapter subjectAdapter;
    private FilterGridAdapter yearAdapter;

    /**
     * Paper category from the intent. "1" picks the past-paper title, anything else picks the
     * simulation title, and the value is sent unchanged as the type parameter.
     */
    private String type = "";
    /**
     * Current filter values; an empty value means no filter, and that parameter is left out of the
     * request.
     */
    private String subjectId = "";
    private String year = "";
    /**
     * Initial edit state handed to PaperAdapter. The action button later changes the adapter's
     * state, not this field.
     */
    private boolean editMode = false;

    /**
     * @param type 1 历年真题  其他 模拟题
     */
    public static void start(Context context, String type){
        // Passes the category under the "type" extra, which readType reads back.
        Intent intent = new Intent(context, SimulationExamTableAct.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    private void findViews(){
        backView = findViewById(R.id.iv_back_left);
        titleText = findViewById(R.id.tv_top_name);
        actionButton = findViewById(R.id.tv_back_right);
        totalText = findViewById(R.id.tv_totol);
        subjectNameText = findViewById(R.id.tv_subject_name);
        yearNameText = findViewById(R.id.tv_year_name);
        subjectLayout = findViewById(R.id.ll_subject_layout);
        subjectGrid = findViewById(R.id.gv_subject);
        yearLayout = findViewById(R.id.ll_year_layout);
        yearGrid = findViewById(R.id.gv_year);
        maskView = findViewById(R.id.v_bg);
        refreshLayout = findViewById(R.id.refresh);
        contentList = findViewById(R.id.rv_content);
        // Both filter panels are raised above the list so they draw on top of it when shown.
        subjectLayout.bringToFront();
        yearLayout.bringToFront();
        if ("1".equals(type)){
            titleText.setText("历年真题");
            actionButton.setText("下载");

        }else {

            titleText.setText("模拟试题");
            actionButton.setText("下载");
        }
    }

    private void refreshData() {
        // Reloads the subject filters and restarts the paper list at page 1. autoRefresh starts
        // the refresh whose listener makes the paper request.
        pageIndex = 1;
        loadSubjects();
        refreshLayout.autoRefresh();
    }

    private void loadPapers() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", TopicClient.getInstance().getProductId());
        httpParams.put("app_random_id", App.getAppRandomId());
        httpParams.put("type", type);
        httpParams.put("pageIndex", pageIndex);
        // Filters are optional: an empty subjectId or year leaves its key out, so the request is
        // not narrowed by it.
        if (!StringUtils2.isEmpty(subjectId)) {
            httpParams.put("subject_id", subjectId);//科目
        }
        if (!StringUtils2.isEmpty(year)) {
            httpParams.put("year", year);//年份
        }
        String url = "https://api.exam-app.example/app/Discover/paperList";
        OkGo.<HttpResponse<List<PaperBean>>>get(url).tag(this).params(httpParams).execute(new JsonCallback<HttpResponse<List<PaperBean>>>(mContext) {
            @Override
            public void onSuccess(Response<HttpResponse<List<PaperBean>>> response) {
                onPapersLoaded(response.body().getData(),null);
            }

            @Override
            public void onError(Response<HttpResponse<List<PaperBean>>> response) {
                super.onError(response);
                // A failed load-more is asked for again on the next one.
                if (pageIndex > 1) pageIndex--;
                // A failure runs the same path as a success, with no data and the exception
                // message. The indicators still stop and the message is shown as a toast.
                onPapersLoaded(null, response.getException().getMessage());
            }
        });
    }
    private void onPapersLoaded(List<PaperBean> data ,String msg ) {
        // During a pull-to-refresh the old items are dropped first, so a refresh replaces the list
        // and a load-more appends to it. A null result leaves the current items as they are.
        if (refreshLayout.isRefreshing()) {
            adapterWrapper.getItems().clear();
        }
        if (data != null) {
            adapterWrapper.getItems().addAll(data);
        }
        adapterWrapper.notifyDataSetChanged();
        // Both finish calls run on every result, stopping whichever of the refresh or load-more
        // indicators is active.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        ToastUtils.show(msg);
    }
    private void loadSubjects() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", TopicClient.getInstance().getProductId());
        httpParams.put("type", type);
        httpParams.put("app_random_id", App.getAppRandomId());
        String url = "https://api.exam-app.example/app/Discover/productSubjects";
        // Only success is handled here; after a failure the filter lists keep their previous
        // contents.
        OkGo.<HttpResponse<List<SubjectResult>>>get(url).tag(this).params(httpParams).execute(new JsonCallback<HttpResponse<List<SubjectResult>>>(mContext) {
            @Override
            public void onSuccess(Response<HttpResponse<List<SubjectResult>>> response) {
                onSubjectsLoaded(response.body().getData());
            }

        });
    }
    private void onSubjectsLoaded(List<SubjectResult> data) {
        // Both lists are cleared even when the result is empty, so a response with no subjects
        // also empties the filter grids.
        if (years.size() > 0) {
            years.clear();
        }
        if (subjects.size() > 0) {
            subjects.clear();
        }
        if (!StringUtils2.isEmpty(data)) {
            subjects.addAll(data);
            // The year grid starts with the first subject's years. It switches to another
            // subject's years when that subject is picked.
            if (data.get(0).years != null) {
                years.addAll(data.get(0).years);
            }
        }
        LogUtil.debug(subjects.size() + "-----" + years.size());
        subjectAdapter.notifyDataSetChanged();
        yearAdapter.notifyDataSetChanged();

    }

    private void setupViews(){

        subjectAdapter = new FilterGridAdapter(mContext, subjects);
        subjectGrid.setAdapter(subjectAdapter);
        yearAdapter = new FilterGridAdapter(mContext, years);
        yearGrid.setAdapter(yearAdapter);

        // Toggles the adapter's edit mode and relabels the button. paperAdapter is assigned a few
        // lines below; this works because the lambda reads it only when clicked.
        actionButton.setOnClickListener(v -> {
            if (paperAdapter.isEditMode()) {
                actionButton.setText("下载");
                paperAdapter.setEditMode(false);
                adapterWrapper.notifyDataSetChanged();

            }else {
                actionButton.setText("取消");
                paperAdapter.setEditMode(true);
                adapterWrapper.notifyDataSetChanged();
            }}
        );
        paperAdapter = new PaperAdapter(mContext, editMode);
        adapterWrapper = new AdapterWrapper<>(paperAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));
        contentList.addItemDecoration(new DividerDecoration(mContext, 1));
        contentList.setAdapter(adapterWrapper);
        // Picking a year closes the panel, stores it as the filter and reloads from page 1 through
        // autoRefresh, keeping the subject filter.
        yearGrid.setOnItemClickListener((parent, view, position, id) -> {
            hideFilter(yearNameText);
            year = (String) yearAdapter.getItemAt(position);
            yearNameText.setText(year);
            yearNameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            refreshLayout.autoRefresh();
        });
        subjectGrid.setOnItemClickListener((parent, view, position, id) -> {
            hideFilter(subjectNameText);
            SubjectResult subject = (SubjectResult) subjectAdapter.getItemAt(position);
            // Picking a subject loads that subject's years into the year grid and clears the year
            // selection, label and filter. The reload then uses the new subjectId with no year.
            yearAdapter.selectedPosition = -1;
            yearAdapter.setData(subject.years);
            year = "";
            yearNameText.setText("年份");
            subjectId = subject.subjectid;
            subjectNameText.setText(subject.subjectname);
            subjectNameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            refreshLayout.autoRefresh();
        });

        backView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        paperAdapter.setOnItemClickListener((bean, position) ->{
            // Filter panels open: ignore the tap
            if (yearLayout.getVisibility() == View.VISIBLE || subjectLayout.getVisibility() == View.VISIBLE) return;
            PaperDatailAct.Companion.start(mContext,bean,false);
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, while load-more asks for the next page;
                // after pages 1 and 2 it requests 3.
                pageIndex = 1;
                loadPapers();
            }
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex++;
                loadPapers();
            }
        });


        // Tapping a header highlights it, dims the others and toggles its own panel; showFilter
        // also closes the other panel.
        subjectNameText.setOnClickListener(v -> {
            totalText.setTextColor(getResources().getColor(R.color.paragraph));
            subjectNameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            yearNameText.setTextColor(getResources().getColor(R.color.paragraph));

            if (subjectLayout.getVisibility() == View.VISIBLE) {
                hideFilter(v);
            } else {
                showFilter(v);
            }
        });

        yearNameText.setOnClickListener(v -> {
            totalText.setTextColor(getResources().getColor(R.color.paragraph));
            subjectNameText.setTextColor(getResources().getColor(R.color.paragraph));
            yearNameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            if (yearLayout.getVisibility() == View.VISIBLE) {
                hideFilter(v);
            } else {
                showFilter(v);
            }
        });
        totalText.setOnClickListener((v ->{
            totalText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            subjectNameText.setTextColor(getResources().getColor(R.color.paragraph));
            yearNameText.setTextColor(getResources().getColor(R.color.paragraph));
            yearLayout.setVisibility(View.GONE);
            subjectLayout.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            contentList.setEnabled(true);

            subjectNameText.setText("科目");
            yearNameText.setText("年份");
            subjectAdapter.reset();
            yearAdapter.reset();

            // Labels and grid selections are cleared on every tap, but a reload happens only when
            // a filter was set. With subjectId "12" and no year, both are cleared and the list
            // refreshes; with neither set, nothing reloads.
            if (!TextUtils.isEmpty(subjectId) || !TextUtils.isEmpty(year)) {
                subjectId = "";
                year = "";
                refreshLayout.autoRefresh();
            }
        }));
        paperAdapter.setOnSelectListener(new PaperAdapter.OnSelectListener() {
            @Override
            public void onSelected() {
                // Once an item is selected, the action button shows the completion label.
                actionButton.setText("完成" );
            }
        });
    }

    private void showFilter(View v) {
        switch (v.getId()){
            case R.id.tv_subject_name:
                // A panel opens only if it has entries; otherwise a toast appears and nothing
                // changes. Opening one panel hides the other and disables the list while the panel
                // is open.
                if (subjects == null || subjects.size() <= 0) {
                    ToastUtils.show("暂无可供筛选的科目！");
                    return;
                }
                subjectLayout.setVisibility(View.VISIBLE);
                yearLayout.setVisibility(View.GONE);
                contentList.setEnabled(false);
                break;

            case R.id.tv_year_name:
                if (years == null || years.size() <= 0) {
                    ToastUtils.show("暂无可供筛选的年份！");
                    return;
                }
                yearLayout.setVisibility(View.VISIBLE);
                subjectLayout.setVisibility(View.GONE);
                contentList.setEnabled(false);
                break;
        }
    }
    private void hideFilter(View v) {
        // Closes the panel tied to the given header view and re-enables the list. Other view ids
        // fall through, so callers pass subjectNameText or yearNameText.
        switch (v.getId()) {
            case R.id.tv_subject_name:
                subjectLayout.setVisibility(View.GONE);
                contentList.setEnabled(true);
                break;
            case R.id.tv_year_name:
                yearLayout.setVisibility(View.GONE);
                contentList.setEnabled(true);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initEvery() {
        super.initEvery();
        // readType must run before findViews, which picks the title from type. setupViews must run
        // before refreshData so the adapters exist when data arrives.
        readType();
        findViews();
        setupViews();
        refreshData();

    }

    public void readType(){
        type = getIntent().getStringExtra("type");
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_simlation_exam;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel, checking subject before year, and leaves the
        // screen only when neither panel is open.
        if (subjectLayout.getVisibility() == View.VISIBLE) {
            hideFilter(subjectNameText);
        } else if (yearLayout.getVisibility() == View.VISIBLE) {
            hideFilter(yearNameText);
        } else {
            super.onBackPressed();
        }
    }


}
