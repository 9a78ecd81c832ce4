package com.fensavio.app.util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /**
     * Hide the keyboard
     * @param view any active view in the current Window
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            // Hide the Virtual Keyboard
            InputMethodManager keyboard = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only asks for hiding while the input method is taking text. Flag 0 passes no hide
            // flags.
            if (keyboard.isAcceptingText()) {
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Keep the keyboard hidden when the Activity window gets focus
     * @param window  Activity window
     */
    public static void adjustPanForKeyboard(Window window) {
        if (window != null) {
            // ALWAYS_HIDDEN keeps the soft keyboard closed each time this window gains focus, not
            // only the first time.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void toggleKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles: hides the keyboard if it is open, otherwise shows it implicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
