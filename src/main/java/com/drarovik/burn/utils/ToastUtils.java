/*
 * Shows short toasts from any thread, and gives an input field a focus-and-shake cue.
 */
package com.drarovik.burn.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.drarovik.burn.app.App;
import com.drarovik.burn.view.ClearEditText;

public class ToastUtils {

    /** 空文本不提示 */
    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) return;
        // Toasts must be made on the main looper, so a call from any other thread reposts this
        // same call there, where this check then passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
        }
    }

    /** 输入有误：聚焦并抖动 */
    public static void highlight(EditText editText) {
        editText.requestFocus();
        editText.startAnimation(ClearEditText.shakeAnimation(5));
    }
}
