/*
 * Builds a dialog from the settings collected in a Builder and shows it at once. Without a custom
 * layout, it fills the stock layout's title, content and two buttons. With one, it inflates that
 * layout and hands the view to the build listener to wire up. In both cases the window gets a
 * transparent background, the chosen gravity and a width that is a fraction of the screen width.
 */
package com.drarovik.burn.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarovik.burn.R;

/**
 * Title/content/two-button dialog, or a custom layout handed to a build listener. The buttons do
 * not dismiss by themselves: their listeners call {@link #dismiss()}.
 */
public class CommonDialog extends Dialog implements IDialog {

    private CommonDialog(Builder builder) {
        super(builder.context);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutRes = builder.layoutRes != 0 ? builder.layoutRes : R.layout.dialog_common;
        // Because it is inflated with a null parent, the root layout params of the layout file are
        // not applied; the width is set on the window below instead.
        View view = LayoutInflater.from(builder.context).inflate(layoutRes, null);
        setContentView(view);
        // Touch-outside first: setCanceledOnTouchOutside(true) would turn cancelable back on.
        setCanceledOnTouchOutside(builder.cancelableOutSide);
        setCancelable(builder.cancelable);
        // The dialog binds nothing in a custom layout; if no build listener is given, those views
        // stay unwired.
        if (builder.layoutRes == 0) {
            bindDefaultView(view, builder);
        } else if (builder.buildListener != null) {
            builder.buildListener.onBuildChildView(this, view, layoutRes);
        }
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(builder.gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is set, and the height keeps the window's default. On a 1080 px wide
        // screen with the default 0.8, the dialog is 864 px wide.
        params.width = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * builder.screenWidthP);
        window.setAttributes(params);
    }

    private void bindDefaultView(View view, Builder builder) {
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(builder.title);
        // A null or empty title hides the title view entirely.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(builder.content);
        bindButton(view.findViewById(R.id.dialog_positive), builder.positiveText, builder.positiveListener);
        bindButton(view.findViewById(R.id.dialog_negative), builder.negativeText, builder.negativeListener);
    }

    private void bindButton(TextView button, String text, IDialog.OnClickListener listener) {
        // A null button text hides that button, so a dialog given only setPositiveButton shows a
        // single button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            // A button with a listener leaves dismissing to that listener; only a button without
            // one closes the dialog itself.
            if (listener != null) {
                listener.onClick(this);
            } else {
                dismiss();
            }
        });
    }

    /**
     * Collects settings through chained setters. Nothing is built until show(), so the setters may
     * be called in any order.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private IDialog.OnClickListener positiveListener;
        private IDialog.OnClickListener negativeListener;
        private boolean cancelable = true;
        private boolean cancelableOutSide = true;
        /**
         * Zero means the stock layout is used and bound from the text fields.
         */
        private int layoutRes;
        private IDialog.OnBuildListener buildListener;
        private int gravity = Gravity.CENTER;
        private float screenWidthP = 0.8f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveButton(String text, IDialog.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, IDialog.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        public Builder setDialogView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener listener) {
            this.buildListener = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Width as a fraction of the screen width. */
        public Builder setScreenWidthP(float screenWidthP) {
            this.screenWidthP = screenWidthP;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the current settings, so calling it twice
         * opens two dialogs.
         */
        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
