/*
 * Provides two UI helpers: a system share chooser carrying a title, a description and a link as
 * plain text, and a one-column option picker built with the pickerview library.
 */
package com.drarovik.burn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

public class ShareUtils {

    /** 系统分享面板，分享文字和链接 */
    public static void share(Activity activity, Context context, String url, String title, String description, String panelTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text has three lines (title, then description, then url); the title also goes into
        // the subject extra.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, panelTitle));
    }

    /** 单列选择器，回调 options1 为选中下标 */
    @SuppressWarnings("unchecked")
    public static OptionsPickerView createOptionsPicker(Context context, OnOptionsSelectListener listener, List<?> items) {
        OptionsPickerView picker = new OptionsPickerBuilder(context, listener).build();
        picker.setPicker(items);
        return picker;
    }
}
