// Stand-in for Android-PickerView's OptionsPickerView (not served): a one-column list dialog; tapping an item calls back with its index as options1.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> items;
    private int selected;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> items) {
        this.items = items;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void show() {
        show(null);
    }

    /**
     * Unlike the library's wheel picker, which reports on its confirm button, this stub's
     * single-choice list calls back on the first tap.
     */
    public void show(final View v) {
        int n = items == null ? 0 : items.size();
        CharSequence[] labels = new CharSequence[n];
        for (int i = 0; i < n; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    dialog.dismiss();
                    selected = which;
                    if (listener != null) listener.onOptionsSelect(which, 0, 0, v);
                })
                .show();
    }
}
