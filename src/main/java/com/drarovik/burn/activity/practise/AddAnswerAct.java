/*
 * Lets the user type an answer and hands it back to the screen that started this one for a result.
 * Confirm returns the trimmed text under the "answer" extra with RESULT_OK and closes. Back closes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.drarovik.burn.activity.practise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.view.NoDoubleClickListener;

public class AddAnswerAct extends BaseActivity {
    private View backButton;
    private TextView sureView;
    private EditText contentEdit;
    /**
     * Holds the confirmed text. An empty or blank field still comes back as an empty string with
     * RESULT_OK, not as a cancelled result.
     */
    private String answer = "";

    private void bindListeners() {
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                finish();
            }
        });

        // Confirm hands the trimmed text back to the question screen as the answer.
        sureView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                //答案内容
                answer = contentEdit.getText().toString().trim();
                setResult(RESULT_OK, new Intent().putExtra("answer", answer));
                finish();
            }
        });
    }

    private void findViews() {
        backButton = findViewById(R.id.iv_back_left);
        sureView = findViewById(R.id.tv_sure);
        contentEdit = findViewById(R.id.et_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up first because bindListeners attaches click listeners to them.
        findViews();
        bindListeners();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_add_answer;
    }


}
