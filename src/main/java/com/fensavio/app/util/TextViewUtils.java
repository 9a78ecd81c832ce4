/*
 * Switches a TextView between editable and read-only by toggling focus, click, long-click and
 * cursor together. It dims the view to 60 percent opacity while read-only.
 */
package com.fensavio.app.util;

import android.widget.TextView;

public class TextViewUtils {

    public static void setReadOnly(TextView textView, boolean readOnly) {
        textView.setFocusable(!readOnly);
        textView.setFocusableInTouchMode(!readOnly);
        textView.setClickable(!readOnly);
        textView.setLongClickable(!readOnly);
        textView.setCursorVisible(!readOnly);

        // Provide some feedback
        textView.setAlpha(readOnly ? 0.6f : 1);
    }

}
