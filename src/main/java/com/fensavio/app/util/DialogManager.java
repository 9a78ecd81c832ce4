/*
 * Keeps at most one alert on screen through a single shared instance: showDialog remembers the
 * dialog it last created along with its title and message, and a later call either returns early
 * when an identical alert is still showing or dismisses the old one before building the new one.
 * showMessage is the one-button shortcut into the same path.
 */
package com.fensavio.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fensavio.app.R;
import com.fensavio.app.presentation.view.GenericAlertView;

/**
 * An utility class that is used for displaying alerts and dialogs to the user.
 */
public final class DialogManager {
    /*
     * Singleton object.
     */
    private static DialogManager instance;

    /**
     * Singleton instance method.
     *
     * @return singleton instance.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }

        return instance;
    }

    private DialogManager() {
    }

    private AlertDialog dialog;
    private String title;
    private String message;

    public void showMessage(Context context, String title, String message, boolean isCancelable, String buttonText) {
        showDialog(context, title, message, isCancelable, buttonText, null, null, null, null, null);
    }

    public void showDialog(Context context, String title, String message, boolean isCancelable, String positiveButtonText,
        DialogInterface.OnClickListener positiveOnClickListener, String neutralButtonText,
        DialogInterface.OnClickListener neutralOnClickListener, String negativeButtonText,
        DialogInterface.OnClickListener negativeOnClickListener) {
        // The duplicate check uses TextUtils.equals, so two null titles count as equal; a dialog
        // that is no longer showing is simply replaced.
        if (dialog != null && dialog.isShowing()) {
            // Checking to make sure that identical alerts aren't displayed
            if (TextUtils.equals(title, this.title) && TextUtils.equals(message, this.message)) {
                return;
            }

            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FensavioAlertDefault)
            .setTitle(title)
            .setCancelable(isCancelable);

        GenericAlertView customMessageView = new GenericAlertView(context);
        customMessageView.setMessage(message);
        builder.setView(customMessageView);

        // Each button is added only when its text is non-empty, so showMessage, which passes only
        // positive text, shows a single button with a null listener.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, positiveOnClickListener);
        }

        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, neutralOnClickListener);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, negativeOnClickListener);
        }

        // Recording these values lets the next call's duplicate check compare against this alert.
        this.title = title;
        this.message = message;

        dialog = builder.create();
        dialog.show();
    }
}
