/*
 * Starts from an intent carrying an AppSettingsDialog parcel, rebuilds the dialog with this
 * activity as its host, context and listener, and shows it. The listener sets a cancelled result
 * and finishes; a result returned by a launched activity is copied into this activity's own result
 * before finishing, so the activity that started this one receives it.
 */
package com.drarovik.burn.utils.pression.easypermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Translucent host of an {@link AppSettingsDialog} shown without a listener; hands the settings
 * screen's result back to the activity that started it.
 */
public class SettingsDialogHolder extends AppCompatActivity {
    private static final String EXTRA_DIALOG = "extra_app_settings";

    private AlertDialog dialog;

    public static Intent createShowDialogIntent(Context context, AppSettingsDialog dialog) {
        return new Intent(context, SettingsDialogHolder.class).putExtra(EXTRA_DIALOG, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since it is used at once; createShowDialogIntent is the way
        // to put it there.
        AppSettingsDialog settingsDialog = getIntent().getParcelableExtra(EXTRA_DIALOG);
        settingsDialog.setHost(this);
        settingsDialog.setContext(this);
        // Whichever button reaches this listener ends the screen with RESULT_CANCELED.
        settingsDialog.setListener((d, which) -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        dialog = settingsDialog.createDialog();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the settings screen's code and data through unchanged.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing so it does not outlive this activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
