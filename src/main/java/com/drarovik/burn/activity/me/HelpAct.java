/*
 * Shows two help pages, one per tab, in a single container and switches between them by hiding and
 * showing instead of replacing. Both fragments are added once in onCreate with the first visible.
 * currentTab records which page is in front, so each tab click can restyle both labels and swap
 * visibility. initViews must run before setupListeners, since the listeners are attached to the
 * views it looks up.
 */
package com.drarovik.burn.activity.me;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.HelpFragment;
import com.drarovik.burn.view.NoDoubleClickListener;

public class HelpAct extends BaseActivity {
    private View backView;
    private TextView loginTab;
    private TextView questionTab;
    private HelpFragment loginFragment;
    private HelpFragment questionFragment;
    /**
     * Tab clicks return at once while this is true.
     */
    private boolean loading = false;
    /**
     * Holds "1" or "2", the same keys passed to HelpFragment.newInstance, naming the tab in front.
     */
    private String currentTab = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setupFragments();
        setupListeners();
    }

    private void setupFragments() {
        // The string arguments pick each fragment's content and match the values currentTab takes.
        loginFragment = HelpFragment.newInstance("1");
        questionFragment = HelpFragment.newInstance("2");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_help, loginFragment);
        transaction.add(R.id.fl_help, questionFragment);
        // Both fragments stay attached after this, so switching tabs keeps each one's state
        // instead of rebuilding it.
        transaction.show(loginFragment).hide(questionFragment);
        transaction.commit();
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        loginTab = findViewById(R.id.tv_login_info);
        questionTab = findViewById(R.id.tv_question_info);
    }

    private void setupListeners() {
        loginTab.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A click on the tab already in front does nothing, which avoids an empty
                // transaction and repeated restyling.
                if (loading || "1".equals(currentTab)) {
                    return;
                }
                // The selected tab gets the primary colour with white text and the other gets the
                // reverse, keeping the two labels in opposite states.
                loginTab.setBackgroundResource(R.color.colorPrimary);
                loginTab.setTextColor(getResources().getColor(R.color.white));
                questionTab.setBackgroundResource(R.color.white);
                questionTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                currentTab = "1";

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(questionFragment);
                transaction.show(loginFragment);
                transaction.commit();
            }
        });

        questionTab.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Mirrors the first tab's handler with the roles swapped.
                if (loading || "2".equals(currentTab)) {
                    return;
                }
                questionTab.setBackgroundResource(R.color.colorPrimary);
                questionTab.setTextColor(getResources().getColor(R.color.white));
                loginTab.setBackgroundResource(R.color.white);
                loginTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                currentTab = "2";

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(loginFragment);
                transaction.show(questionFragment);
                transaction.commit();
            }
        });

        backView.setOnClickListener(v -> finish());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_help;
    }
}
