/*
 * Describes a dialog that sends the user to this app's system settings page and reports back
 * through a request code. The nested Builder fills empty texts with string-resource defaults and a
 * fallback request code. show() either draws an AlertDialog right away, when a listener is set, or
 * starts an activity through SettingsDialogHolder with this object as the payload. Only the four
 * texts and the request code are written to a Parcel. After unparcelling, host, context and
 * listener stay null until the package-private setters fill them.
 */
package com.drarovik.burn.utils.pression.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.drarovik.burn.R;

public class AppSettingsDialog implements DialogInterface.OnClickListener, Parcelable{
    /**
     * Host can be an Activity, a support Fragment or a platform Fragment; startSettings checks for
     * these three.
     */
    private Object host;
    private Context context;
    private DialogInterface.OnClickListener listener;

    private final String message;
    private final String title;
    private final String positiveText;
    private final String negativeText;
    private final int requestCode;

    public static final Parcelable.Creator<AppSettingsDialog> CREATOR = new Parcelable.Creator<AppSettingsDialog>() {
        public AppSettingsDialog createFromParcel(Parcel source) {
            return new AppSettingsDialog(source);
        }

        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };

    public static class Builder {
        private Object host;
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener listener;
        /**
         * The value -1 marks the code as unset, so create() replaces it with the default.
         */
        private int requestCode = -1;

        public Builder(Activity activity) {
            host = activity;
            context = activity;
        }

        public AppSettingsDialog create() {
            // TextUtils.isEmpty treats both null and "" as missing, so either one gets the
            // resource default.
            message = TextUtils.isEmpty(message) ? context.getString(R.string.rationale_ask_again) : message;
            title = TextUtils.isEmpty(title) ? context.getString(R.string.title_settings_dialog) : title;
            positiveText = TextUtils.isEmpty(positiveText) ? context.getString(android.R.string.ok) : positiveText;
            negativeText = TextUtils.isEmpty(negativeText) ? context.getString(android.R.string.cancel) : negativeText;
            // Fall back to the default settings request code
            requestCode = requestCode > 0 ? requestCode : 16061;

            return new AppSettingsDialog(host, context, message, title, positiveText, negativeText, listener, requestCode);
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every value.
     */
    private AppSettingsDialog(Parcel in) {
        message = in.readString();
        title = in.readString();
        positiveText = in.readString();
        negativeText = in.readString();
        requestCode = in.readInt();
    }

    private AppSettingsDialog(Object host,
                              Context context,
                              String message,
                              String title,
                              String positiveText,
                              String negativeText,
                              DialogInterface.OnClickListener listener,
                              int requestCode) {
        this.host = host;
        this.context = context;
        this.message = message;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * These package-private setters restore what the Parcel does not carry; createDialog and
     * onClick need a context, and startSettings does nothing without a host.
     */
    void setHost(Object host) {
        this.host = host;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    private void startSettings(Intent intent) {
        // A host of any other type, or null, matches no branch, so no activity is started and no
        // result comes back.
        if (host instanceof Activity) {
            ((Activity)host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment)host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment)host).startActivityForResult(intent, requestCode);
        }
    }

    public void show() {
        if (listener == null) {
            // With no listener, this instance goes into the intent for SettingsDialogHolder to
            // handle; otherwise the dialog is built here.
            startSettings(SettingsDialogHolder.createShowDialogIntent(context, this));
        } else {
            createDialog();
        }
    }

    AlertDialog createDialog() {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, this)
                .setNegativeButton(negativeText, listener)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<name> for this app's own package, which the
        // details-settings action expects.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        Log.e("","go to settings ");
        // The settings screen is started for a result, so the host's onActivityResult receives
        // requestCode when the user returns.
        startSettings(intent);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(positiveText);
        dest.writeString(negativeText);
        dest.writeInt(requestCode);
    }
}
