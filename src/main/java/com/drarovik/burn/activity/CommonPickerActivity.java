/*
 * Shows a paged list of burned question items for one subject, chosen through two linked pickers,
 * and can send the loaded items into a practice session. The static start method packs the entry
 * list and the first names into intent extras. readIntentExtras unpacks them before initViews
 * builds the list and, for type 131, calls setupPickers. setupPickers and updateSubjects set
 * subjectId, build the second picker and call requestPage(true), and pull-to-refresh and load-more
 * also call requestPage. pageNo is shared by all these calls: a refresh resets it to 1, a
 * load-more moves it forward, and a failed load-more moves it back.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.R;
import com.drarovik.burn.adapter.BurnItemAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.AdapterWrapper;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.BurnBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicUtils;
import com.drarovik.burn.utils.ShareUtils;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.Serializable;
import java.util.List;

public class CommonPickerActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RelativeLayout subLayout;
    private RelativeLayout detailLayout;

    private com.bigkoo.pickerview.view.OptionsPickerView subjectPicker;
    private com.bigkoo.pickerview.view.OptionsPickerView detailPicker;
    /**
     * Entries from the intent extra. Each entry carries its own subject list, which fills the
     * second picker.
     */
    private List<BurnBean> pickBeans;

    private AdapterWrapper listAdapter;
    private RecyclerView listView;
    private SmartRefreshLayout refreshLayout;

    private View backButton;
    private TextView titleView;
    /**
     * Page of the most recent request. It is kept between calls so that a load-more can ask for
     * the next page.
     */
    private int pageNo = 1;
    private SuperButton bottomButton;

    /**
     * Mode taken from the "act" extra. Only 131 builds the list and sends requests.
     */
    private int type;
    /**
     * Subject sent with every list request. It starts from the extra and is replaced whenever a
     * subject is picked.
     */
    private String subjectId;
    private String knowName;
    private String subName;
    private TextView subjectNameView;
    private TextView subNameView;

    @Override
    protected int getContentView() {
        return R.layout.activity_common_picker;
    }

    @Override
    protected void initEvery() {
        // Extras must be read first, because initViews checks type and passes pickBeans to
        // setupPickers, which can send a request at once.
        readIntentExtras();
        initViews();
    }

    /**
     * Example: after the first load pageNo is 1, two load-mores ask for pages 2 and 3, and a
     * refresh goes back to page 1. For any type other than 131 this only changes pageNo.
     */
    private void requestPage(boolean isRefresh){
        if(isRefresh){
            pageNo = 1;
        }else{
            pageNo += 1;
        }
        if(type == 131){
            PostRequest request = OkGo.post("https://api.quizbank.example/quiz_app/Burn/getBurnItem");
            // Tagged with the activity so that onDestroy can cancel it by tag.
            request.tag(this);
            request.params("app_random_id", App.getAppRandomId());
            request.params("subject_id",subjectId);
            request.params("type", "burn");
            request.params("page",pageNo);
            request.params("limit",10);
            request.execute(new JsonCallback<HttpResponse<List<TopicBean>>>(CommonPickerActivity.this,true) {
                @Override
                public void onSuccess(Response<HttpResponse<List<TopicBean>>> response) {
                    // A refresh with rows replaces the list, and a load-more with rows appends. A
                    // refresh with no rows shows the empty view. Each ends its refresh or load-more.
                    if(isRefresh && !StringUtils2.isEmpty(response.body().getData())){
                        listAdapter.setData(response.body().getData());
                        if(refreshLayout.isRefreshing())refreshLayout.finishRefresh();
                    }else if(!StringUtils2.isEmpty(response.body().getData()) && !isRefresh){
                        listAdapter.addData(response.body().getData());
                        if(refreshLayout.isLoading())refreshLayout.finishLoadMore();
                        else if(refreshLayout.isRefreshing())refreshLayout.finishRefresh();
                    }else  if(StringUtils2.isEmpty(response.body().getData()) && isRefresh){
                        listAdapter.clear();
                        if(refreshLayout.isRefreshing())refreshLayout.finishRefresh();
                    }else if(refreshLayout.isLoading())refreshLayout.finishLoadMore();
                }

                @Override
                public void onError(Response<HttpResponse<List<TopicBean>>> response) {
                    // A failed load-more steps pageNo back, so the next one asks for the same page.
                    if(!isRefresh) pageNo -= 1;
                    if(refreshLayout.isLoading()) refreshLayout.finishLoadMore();
                    if(refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                    // A failed refresh empties the list, so rows from an earlier subject do not
                    // stay on screen.
                    if(isRefresh) listAdapter.clear();
                }
            });
        }
    }
    private void initViews() {
        subLayout = findViewById(R.id.relay_sub);
        detailLayout = findViewById(R.id.relay_detail);
        listView = findViewById(R.id.rv_down);
        refreshLayout = findViewById(R.id.refresh);

        backButton = findViewById(R.id.iv_back_left);
        titleView = findViewById(R.id.tv_top_name);
        subjectNameView = findViewById(R.id.tv_subjectname);
        subNameView = findViewById(R.id.tv_litsubName);
        bottomButton = findViewById(R.id.btn_bottom);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        // The pickers are built here, before the listeners below are attached, and setupPickers
        // already sends the first request.
        if(type == 131){
            titleView.setText("已焚题库");
            listAdapter = new AdapterWrapper(new BurnItemAdapter(mContext));
            listView.setLayoutManager(new LinearLayoutManager(mContext));
            listView.setAdapter(listAdapter);
            setupPickers(pickBeans);
        }

        backButton.setOnClickListener((view)->{
            this.finish();
        });

        refreshLayout.setOnRefreshLoadMoreListener(this);
        bottomButton.setOnClickListener((view)->{
            startErrorPractice(view);
        });
        subLayout.setOnClickListener((view)->{
            onPickerClick(view);
        });
        detailLayout.setOnClickListener((view)->{
            onPickerClick(view);
        });
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * 开始错题练习
     */
    private void startErrorPractice(View view) {
        // Disabled first so a second tap cannot open another practice session; onRestart enables it again.
        view.setEnabled(false);
        // The session is set up on the shared TopicClient instance before TopicActivity starts,
        // and the rows now in the adapter become the question list.
        TopicClient.getInstance()
                .setIsUnified(-1)
                .setCurrentIndex(0)
                .setUrl(null)
                .setPam(null)
                .setSubmit_url(R.string.api_submit_my_wrong_url)
                .setMode(4)
                .setPracticeMode(true)
                .setContinue(false)
                .setTimer(0)
                .setOldShowAnswer(false)
                .setRord(false)
                .setLocation(false)
                .setDialog(true)
                .setScore(0)
                .setRealSourceId("0")
                .setRealSourceName("error_prone");
        TopicUtils.setTopicList(listAdapter.getItems());
        Intent intent = new Intent(mContext, TopicActivity.class);
        mContext.startActivity(intent);

    }

    /**
     * 控件点击
     */
    private void onPickerClick(View v) {
        // Each picker is unset until setupPickers or updateSubjects builds it. These checks skip a
        // tap that comes before that, for example when there were no entries or the first entry
        // has no subjects.
        switch (v.getId()) {
            case R.id.relay_detail:
                if(StringUtils2.isEmpty(detailPicker))return;
                detailPicker.show();
                break;
            case R.id.relay_sub:
                if(StringUtils2.isEmpty(subjectPicker)) return;
                subjectPicker.show(v);
                break;
            default:
                break;
        }

    }

    /**
     * The keys match the ones written by start(), and type falls back to 131 when the "act" extra
     * is missing. The list comes back from getSerializableExtra and is cast without a type check.
     */
    private void readIntentExtras() {
        type = getIntent().getIntExtra("act", 131);
        pickBeans = (List<BurnBean> ) getIntent().getSerializableExtra("pickBean");
        subjectId = getIntent().getStringExtra("subjectId");
        knowName = getIntent().getStringExtra("know_name");
        subName = getIntent().getStringExtra("subName");
    }

    /**
     * 初始化筛选器数据
     * @param beans BurnBeans
     */
    private void setupPickers(List<BurnBean> beans) {
        // With no entries, no picker is built and no request is sent, so the list stays empty.
        if(StringUtils2.isEmpty(beans)||beans.size()==0)return;
        //设置科目数据
        if(StringUtils2.isEmpty(knowName))
            subjectNameView.setText(beans.get(0).getName());
        else subjectNameView.setText(knowName);
        // Choosing an entry rebuilds the second picker from that entry's subjects and reloads the
        // list.
        subjectPicker = ShareUtils.createOptionsPicker(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index into beans, in the same order the list was given to the
                // picker.
                subjectNameView.setText(beans.get(options1).getName());
                updateSubjects(beans.get(options1));
            }
        }, beans);
        //设置大纲/二级科目数据
        List<BurnBean.Subject> subject = beans.get(0).getSubject();
        // If the first entry has no subjects, detailPicker stays unset and no request is sent.
        if(StringUtils2.isEmpty(subject)||subject.size()==0) return;
        if(StringUtils2.isEmpty(subName))
            subNameView.setText(subject.get(0).getSubjectname());
        else
            subNameView.setText(subName);
        // A subjectId from the extras takes priority; otherwise the first subject's id is used.
        // Example: with an empty subjectId and subjects [A, B], A's rows are loaded.
        if(StringUtils2.isEmpty(subjectId)){
            subjectId = subject.get(0).getSubjectid();
        }
        detailPicker = ShareUtils.createOptionsPicker(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                subNameView.setText(subject.get(options1).getSubjectname());
                subjectId = subject.get(options1).getSubjectid();
                requestPage(true);
            }
        }, subject);
        // First load, sent once subjectId is known.
        requestPage(true);
    }


    /**
     * The cast to Serializable throws ClassCastException at runtime unless the caller passes a
     * list class that is Serializable, such as ArrayList.
     */
    public static void start(Context context,int type,List<BurnBean> burnBeans,String subjId,String knowName,String subName){
        Intent intent = new Intent(context,CommonPickerActivity.class)
                .putExtra("act",type)
                .putExtra("pickBean",(Serializable)burnBeans)
                .putExtra("subjectId",subjId)
                .putExtra("know_name",knowName)
                .putExtra("subName",subName);
        context.startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Turns the practice button back on after startErrorPractice turned it off, once the
        // activity restarts on return from the practice screen.
        bottomButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list request still pending, so its callback cannot touch this activity's
        // views after it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }


    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        requestPage(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        requestPage(true);
    }


    /**
     * Runs when a new entry is picked. If the entry has no subjects, only the label changes, so
     * detailPicker and subjectId keep the values of the previous entry. Otherwise the second
     * picker is rebuilt over the new subjects, the first subject becomes current and page 1 is
     * reloaded.
     */
    private void updateSubjects(BurnBean entry){
        if(StringUtils2.isEmpty(entry.getSubject())){
            subNameView.setText("沒有課程内容");
            return;
        }
        subNameView.setText(entry.getSubject().get(0).getSubjectname());
        List<BurnBean.Subject> subject = entry.getSubject();
        detailPicker = ShareUtils.createOptionsPicker(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                subNameView.setText(subject.get(options1).getSubjectname());
                subjectId = subject.get(options1).getSubjectid();
                requestPage(true);

            }
        }, subject);
        // Must be set before requestPage, which reads subjectId into the request parameters.
        subjectId = subject.get(0).getSubjectid();
        requestPage(true);
    }//更新選項條

}
