package com.fensavio.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dialog a screen shows, read and answered as a person does. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The dialog showing last, or null. */
    public static AlertDialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Whether a dialog is showing with this text (title, message or button). */
    public static boolean shows(String text) {
        AlertDialog dialog = showing();
        return dialog != null && texts(dialog).contains(text);
    }

    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps a button of the showing dialog (DialogInterface.BUTTON_POSITIVE...). */
    public static void tap(int which) {
        showing().getButton(which).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
