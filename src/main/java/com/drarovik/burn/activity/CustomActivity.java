/*
 * Sets up a generated paper. The user picks an exam and one of its subjects, and in the free-paper
 * mode also question types, then TopicActivity opens. The "id" extra picks the mode: 0 fetches
 * assessment subjects, and 1 fetches free-paper subjects and shows a three-column grid of types.
 * On a non-empty response, setupPickers builds the exam and subject pickers and selects the first
 * of each, which sets subjectId and, in mode 1, typeList. onClick then uses subjectId and typeList
 * to fill the parameters and settings on the shared TopicClient before opening TopicActivity. An
 * empty response, or a tap before data arrives, shows a dialog that leads to the purchase tab.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.SizeUtils;
import com.drarovik.burn.R;
import com.drarovik.burn.adapter.FreePaperAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.FreePapaerBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ShareUtils;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.burn.view.dialog.IDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private LinearLayout examLayout;
    private TextView examNameView;
    private LinearLayout subjectLayout;
    private TextView subjectNameView;
    private SuperButton startButton;

    private com.bigkoo.pickerview.view.OptionsPickerView examPicker;
    private com.bigkoo.pickerview.view.OptionsPickerView subjectPicker;
    private RecyclerView typeRecycler;
    private FreePaperAdapter typeAdapter;
    /**
     * Question types of the current subject, used in mode 1. onClick keeps only those whose
     * isSelected is true.
     */
    private List<FreePapaerBean.SubjectsBean.TypeBean> typeList;
    /**
     * Exams from the last successful response. It is non-empty only after setupPickers has been
     * called with it, and onClick relies on this before it shows a picker.
     */
    private List<FreePapaerBean> examList;
    /**
     * Mode taken from the "id" extra. Only 0 and 1 set anything up; any other value leaves the
     * screen without data.
     */
    private int type;
    private TextView titleView;
    private TextView descView;
    private ImageView headImage;
    /**
     * Set only in setupPickers and its picker callbacks. An empty value means no subject has been
     * chosen yet.
     */
    private String subjectId;

    public static void start(Context context,int type){
        // Stores type under "id", the key that readIntentExtras reads.
        Intent intent = new Intent(context, CustomActivity.class).putExtra("id",type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_zncp;
    }

    @Override
    protected void initEvery() {
        // Views must be found before setupByType, which writes to them and sends the request.
        readIntentExtras();
        initViews();
        setupByType();
    }

    /**
     * Each case fills in the header and sends its own request. Both responses are the same kind of
     * bean list and take the same success path. onError only runs JsonCallback's default handling,
     * so the pickers stay unset after a failure.
     */
    private void setupByType() {
        GetRequest getRequest;
        switch (type){
            case 0:
                headImage.setBackground(getResources().getDrawable(R.mipmap.zncp_tb));
                titleView.setText("智能测评");
                descView.setText("根据实际真题的难度、考点、分值等智能组卷，随时监测您的学习掌握情况。\n" +
                        "阶段测评下，需要您购买了相关题库，才可进行测评。");
                getRequest = OkGo.get("https://api.quizbank.example/quiz_app/Assess/examSubjects");
                getRequest.params("app_random_id", App.getAppRandomId());
                getRequest.execute(new JsonCallback<HttpResponse<List<FreePapaerBean>>>(this,true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<FreePapaerBean>>> response) {
                        // An empty result means nothing was bought for this mode, so the purchase
                        // dialog replaces the pickers.
                        examList = response.body().getData();
                        if(StringUtils2.isEmpty(examList)){
                            showPurchaseDialog();
                        }
                        else{
                            setupPickers(examList);
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<List<FreePapaerBean>>> response) {
                        super.onError(response);

                    }
                });
                break;
            case 1:
                ViewGroup.LayoutParams params;
                params = headImage.getLayoutParams();
                // Mode 1 uses a fixed 237 by 160 dp header image, and dp2px converts these sizes
                // to pixels for this device.
                params.width = SizeUtils.dp2px(237.0F);
                params.height = SizeUtils.dp2px(160.0F);
                headImage.setBackground(getResources().getDrawable(R.mipmap.zyzjtb));
                titleView.setText("自由组卷");
                descView.setText("根据不同考试科目中的题型进行自由组卷，随时监测您的学习掌握情况。");
                startButton.setText("开始组卷");
                typeAdapter = new FreePaperAdapter(mContext);
                // The question types are laid out three per row.
                typeRecycler.setLayoutManager(new GridLayoutManager(mContext,3));
                typeRecycler.setAdapter(typeAdapter);
                getRequest = OkGo.get("https://api.quizbank.example/quiz_app/FreePaper/getFreePaperIndex");
                getRequest.params("app_random_id", App.getAppRandomId());
                getRequest.execute(new JsonCallback<HttpResponse<List<FreePapaerBean>>>(this,true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<FreePapaerBean>>> response) {
                        examList = response.body().getData();
                        if(StringUtils2.isEmpty(examList)){
                            showPurchaseDialog();
                        }
                        else{
                            setupPickers(examList);
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<List<FreePapaerBean>>> response) {
                        super.onError(response);

                    }
                });
                break;
        }
    }


    /**
     * Shown when the response holds no exams. The positive button opens MainTabAct with pos 1;
     * cancelling or tapping outside only closes the dialog.
     */
    private void showPurchaseDialog() {
        new CommonDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("您还未购买相关题库，无法进行测评！")
                .setPositiveButton("购买题库", (dialog)-> {
                    dialog.dismiss();
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, MainTabAct.class);
                    mIntent.putExtra("pos",1);
                    mContext.startActivity(mIntent);
                }).setCancelable(true)
                .setCancelableOutSide(true)
                .setNegativeButton("取消", (dialog)-> {
                    dialog.dismiss();
        }).show();

    }

    /**
     * 读取Intent中的附加数据
     */
    private void readIntentExtras() {
        // Falls back to mode 1 when the extra is missing.
        type = getIntent().getIntExtra("id",1);
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        backButton = findViewById(R.id.iv_back_left);
        examLayout = findViewById(R.id.ll_exam);
        examNameView = findViewById(R.id.tv_exam_name);
        subjectLayout = findViewById(R.id.ll_mySubject);
        subjectNameView = findViewById(R.id.tv_subject_name);
        startButton = findViewById(R.id.btn_start_test);
        titleView = findViewById(R.id.tv_top_name);
        descView = findViewById(R.id.tv_cp_des);
        headImage = findViewById(R.id.iv_head);
        typeRecycler = findViewById(R.id.gr_zyzj);
        backButton.setOnClickListener(this);
        examLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by comparing them by identity with the fields set in initViews.
        if(v==backButton) finish();
        else if(v==startButton){
            switch (type){
                case 0:
                    // subjectId stays empty until setupPickers has run, so this check covers taps
                    // made before data arrived or after an empty response.
                    if(StringUtils2.isEmpty(subjectId)){
                        showNotPurchasedDialog();
                        return;
                    }
                    // Raw HashMap sized for its two entries and used as the request parameters for
                    // the assessment paper.
                    HashMap params = new HashMap(2);
                    params.put("app_random_id", App.getAppRandomId());
                    params.put("id", subjectId);
                    // Mode 0 settings: TopicParentBean as the response class, practice mode off,
                    // and the chosen subject used both as a parameter and as the subject id.
                    TopicClient.getInstance().setmTopic(null)
                            .setCnID("")
                            .setCnName("")
                            .setIsUnified(0)
                            .setCurrentIndex(0)
                            .setmClass(TopicParentBean.class)
                            .setUrl(R.string.api_getStageAccessPaper_url)
                            .setPam(params)
                            .setSubmit_url(R.string.api_submitStageAccessPaper_url)
                            .setMode(20)
                            .setPracticeMode(false)
                            .setContinue(true)
                            .setTimer(0)
                            .setOldShowAnswer(false)
                            .setRord(false)
                            .setLocation(true)
                            .setDialog(true)
                            .setScore(0)
                            .setRealSourceName("assess")
                            .setSubjectId(subjectId)
                            .setRecordId(null);
                    startActivity(new Intent(this,TopicActivity.class));
                    break;
                case 1:
                    if(StringUtils2.isEmpty(subjectId)){
                        showNotPurchasedDialog();
                        return;
                    }
                    StringBuilder typeId = new StringBuilder();
                    List<FreePapaerBean.SubjectsBean.TypeBean> selectedList = new ArrayList<>();
                    // typeList is filled in setupPickers together with subjectId, so it is set
                    // whenever the check above passes.
                    for (FreePapaerBean.SubjectsBean.TypeBean bean:typeList) {
                        if(bean.isSelected()) selectedList.add(bean);
                    }
                    // If no type is selected, this returns without showing any message.
                    if(StringUtils2.isEmpty(selectedList)) return;
                    for (FreePapaerBean.SubjectsBean.TypeBean b:selectedList) {
                        typeId.append(b.getType_id()).append(",");
                    }
                    // Drops the trailing comma. Example: selected ids 3 and 7 give "3,7," and then
                    // "3,7". selectedList is not empty here, so the length is at least 1 and the
                    // substring is valid.
                    typeId = new StringBuilder(typeId.substring(0, typeId.length() - 1));
                    HashMap paperParams = new HashMap();
                    paperParams.put("app_random_id", App.getAppRandomId());
                    paperParams.put("subject_id", subjectId);
                    paperParams.put("type", typeId.toString());
                    // Mode 1 settings: TopicBean[] as the response class, the free-paper URLs, the
                    // selected types as a comma list, and practice mode on.
                    TopicClient.getInstance().setmTopic(null).setIsUnified(0)
                            .setCurrentIndex(0).setmClass(TopicBean[].class)
                            .setUrl(R.string.api_getFreePaperItem_url)
                            .setPam(paperParams)
                            .setSubmit_url(R.string.api_submitFreePaper_url)
                            .setMode(88)
                            .setPracticeMode(true).setContinue(true).setTimer(0)
                            .setOldShowAnswer(false)
                            .setRord(false)
                            .setLocation(true)
                            .setDialog(true)
                            .setRealSourceName("free_paper")
                            .setScore(0)
                            .setSubjectId(subjectId)
                            .setRecordId(null);
                    startActivity(new Intent(this,TopicActivity.class));
                    break;
            }
        }
        else if(v==examLayout){
            // An empty examList means setupPickers has not run and the pickers are unset, so the
            // dialog is shown instead.
            if(StringUtils2.isEmpty(examList)) {
                showNotPurchasedDialog();
                return;
            }
            examPicker.show();
        }
        else if(v==subjectLayout){
            if(StringUtils2.isEmpty(examList)) {
                showNotPurchasedDialog();
                return;
            }
            subjectPicker.show();
        }
    }

    /**
     * The same dialog as showPurchaseDialog with slightly shorter text. It is shown for taps made
     * before any exam data exists.
     */
    private void showNotPurchasedDialog() {
        new CommonDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("您还未购买相关题库，无法进行测评")
                .setPositiveButton("购买题库", (dialog)-> {
                    dialog.dismiss();
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, MainTabAct.class);
                    mIntent.putExtra("pos",1);
                    mContext.startActivity(mIntent);
                }
                ).setCancelable(true)
                .setCancelableOutSide(true)
                .setNegativeButton("取消", IDialog::dismiss).show();

    }

    /**
     * 初始化选择器
     */
    private void setupPickers(List<FreePapaerBean> examList) {
        // Picking exam i shows its name and builds a new subjectPicker over exam i's subjects. It
        // then makes the first subject current: its label, its subjectId and, in mode 1, typeList
        // and the grid.
        examPicker = ShareUtils.createOptionsPicker(this, ((options1, option2, options3, v)-> {
            examNameView.setText(examList.get(options1).getName());
            List<FreePapaerBean.SubjectsBean> examSubjects = examList.get(options1).getSubjects();
            subjectPicker = ShareUtils.createOptionsPicker(this, ((options11, option21, options31, v1)-> {
                FreePapaerBean.SubjectsBean bean = examSubjects.get(options11);
                subjectNameView.setText(bean.getName());
                if(type==1){
                    typeAdapter.replaceAll(bean.getType());
                    typeList = bean.getType();
                }
                subjectId = bean.getId();

            }), examSubjects);
            // Keeps the new picker's wheel on the subject whose name is shown below it.
            subjectPicker.setSelectOptions(0);
            subjectNameView.setText(examSubjects.get(0).getName());
            subjectId = examSubjects.get(0).getId();
            if(type==1) {
                typeList = examSubjects.get(0).getType();
                List<FreePapaerBean.SubjectsBean.TypeBean> typeBeans = examSubjects.get(0).getType();
                typeAdapter.replaceAll(typeBeans);
            }

        }),examList);
        // Subject picker for the first exam at start; the exam picker's callback replaces it when
        // another exam is chosen.
        List<FreePapaerBean.SubjectsBean> subjectsBean = examList.get(0).getSubjects();
        subjectPicker=ShareUtils.createOptionsPicker(this, ((options1, option2, options3, v)-> {
            FreePapaerBean.SubjectsBean bean = subjectsBean.get(options1);
            subjectNameView.setText(subjectsBean.get(options1).getName());
            if(type==1){
                typeAdapter.replaceAll(bean.getType());
                typeList = bean.getType();
            }
            subjectId = subjectsBean.get(options1).getId();
        }),subjectsBean);
        // Start state is the first exam and its first subject. The first exam must have at least
        // one subject, since get(0) throws on an empty list.
        if(type==1) {
            typeAdapter.replaceAll(subjectsBean.get(0).getType());
            typeList = subjectsBean.get(0).getType();
        }
        // Keeps the exam wheel in line with the first exam's name shown below.
        examPicker.setSelectOptions(0);
        examNameView.setText(examList.get(0).getName());
        subjectNameView.setText(examList.get(0).getSubjects().get(0).getName());
        subjectId = examList.get(0).getSubjects().get(0).getId();
    }

}
