/*
 * Shows a stage-assessment screen with a back button and a RecyclerView backed by ChapterAdapter.
 * It also sends a GET request for StageAssessBean data. Setup in initEvery runs in order: read the
 * subject_id extra, bind the views, then start the request.
 */
package com.drarovik.burn.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarovik.burn.R;
import com.drarovik.burn.adapter.ChapterAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.burn.bean.StageAssessBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

public class StageAccessActivity extends BaseActivity implements View.OnClickListener {


    private View backView;
    private RecyclerView recyclerView;
    private List<ChapterPracticeResult> records;
    private ChapterAdapter adapter;

    private String subjectId = "";


    @Override
    protected int getContentView() {
        return R.layout.activity_jdcp;
    }

    @Override
    protected void initEvery() {
        readSubjectId();
        initViews();
        loadData();
    }

    private void loadData() {
        // Sends the app_random_id from App and a fixed id parameter. JsonCallback, given this
        // activity, parses the body into HttpResponse<StageAssessBean>.
        OkGo.<HttpResponse<StageAssessBean>>get("https://api.exam-service.example/Demo_app/Assess/assess")
                .params("app_random_id", App.getAppRandomId())
                .params("id", 98)
                .execute(new JsonCallback<HttpResponse<StageAssessBean>>(StageAccessActivity.this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<StageAssessBean>> response) {

                        response.body().getData().getRecord().getName();

                    }

                    @Override
                    public void onError(Response<HttpResponse<StageAssessBean>> response) {
                        // Error handling is left entirely to JsonCallback's own onError.
                        super.onError(response);

                    }

                });

    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        backView.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_jdcp);
        adapter = new ChapterAdapter(this,records);
        recyclerView.setAdapter(adapter);


    }

    /**
     * One listener serves every view registered with it, chosen by id. Only the back view is
     * registered here, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back_left:
                finish();
                break;
        }
    }
    private void readSubjectId() {
        // getStringExtra returns null when the extra is missing, replacing the "" default.
        subjectId = getIntent().getStringExtra("subject_id");
    }
}
