/*
 * Displays one answer's content and creation time, both taken from the MsgResult passed in the
 * "data" extra, with a back button that closes the screen.
 */
package com.drarovik.burn.activity.practise;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.MsgResult;
import com.drarovik.burn.view.NoDoubleClickListener;

public class AnswerDatailAct extends BaseActivity {
    private View backButton;
    private LinearLayout answerLayout;
    private TextView answerContent;
    private TextView answerTime;
    private MsgResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        // readResult has to run before initViews, which reads result.content and
        // result.create_time directly, so callers must always pass a MsgResult under "data".
        readResult();
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_left);
        answerLayout = findViewById(R.id.ll_answer);
        answerContent = findViewById(R.id.tv_answer_content);
        answerTime = findViewById(R.id.tv_answer_time);
        answerLayout.setVisibility(View.VISIBLE);

        answerContent.setText(result.content);
        answerTime.setText(result.create_time);
    }

    private void readResult() {
        // The cast expects the extra to have been stored as a MsgResult.
        result = (MsgResult) getIntent().getSerializableExtra("data");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_answer_datail;
    }
}
