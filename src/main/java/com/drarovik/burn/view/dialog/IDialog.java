package com.drarovik.burn.view.dialog;

import android.view.View;

public interface IDialog {
    void dismiss();

    interface OnClickListener {
        void onClick(IDialog dialog);
    }

    /** Called with the inflated custom view of {@link CommonDialog.Builder#setDialogView(int)}. */
    interface OnBuildListener {
        void onBuildChildView(IDialog dialog, View view, int layoutRes);
    }
}
