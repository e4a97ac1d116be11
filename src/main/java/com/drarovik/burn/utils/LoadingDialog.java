/*
 * Keeps at most one loading dialog open across the app through a single shared instance: show
 * first dismisses any dialog it holds, then builds and shows a fresh one.
 */
package com.drarovik.burn.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.drarovik.burn.R;

/**
 * 全局唯一的加载框；新的 show 会替换正在显示的
 */
public class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    /**
     * This is set only after show succeeds, so a dialog that failed to show is never dismissed
     * later.
     */
    private Dialog mDialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String text) {
        dismiss();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.util_loading_dialog);
        ((TextView) dialog.findViewById(R.id.tv_util_loading)).setText(text);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            mDialog = dialog;
        } catch (RuntimeException e) {
            // 所在页面已关闭
            LogUtil.error("加载框显示失败", e);
        }
    }

    public void dismiss() {
        // With no dialog held, there is nothing to close.
        if (mDialog == null) return;
        try {
            mDialog.dismiss();
        } catch (RuntimeException e) {
            LogUtil.error("加载框关闭失败", e);
        }
        // The field is cleared even when dismiss threw, so the next show starts fresh.
        mDialog = null;
    }
}
