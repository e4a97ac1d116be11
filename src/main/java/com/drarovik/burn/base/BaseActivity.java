/*
 * Base for screens: onCreate may switch the window to fullscreen, inflates the layout id from
 * getContentView, then calls the initEvery hook, so subclasses set up their views there once the
 * content exists. It also has shortcuts to start another activity and to show or hide the shared
 * loading dialog.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.drarovik.burn.utils.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null until then.
     */
    protected Context mContext;
    /** 子类在 super.onCreate 之前置为 true 即全屏（启动页） */
    protected boolean isHideStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The window flag is applied before setContentView; subclasses must set isHideStatusBar
        // before calling super.onCreate or it is read too late.
        if (isHideStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getContentView());
        initEvery();
    }

    protected abstract int getContentView();

    protected void initEvery() {
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    public void showLoadingDialog(String text) {
        LoadingDialog.getInstance().show(this, text);
    }

    public void dismissLoadingDialog() {
        LoadingDialog.getInstance().dismiss();
    }
}
