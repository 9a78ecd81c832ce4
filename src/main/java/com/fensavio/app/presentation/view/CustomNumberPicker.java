/*
 * Reflection on private fields of the platform NumberPicker is used to drop its text field's input
 * filters and to replace the selection divider's drawable and height. Every TextView child added
 * through the overridden addView overloads is restyled. The reflection errors that are caught are
 * ignored, so where a field name is absent those calls change nothing.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fensavio.app.R;

import java.lang.reflect.Field;

/*
    NumberPicker that removes the input filters of its text field, lets the selection divider
    colour and height be changed, and styles its TextView children.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
        initPicker();
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPicker();
    }

    private void initPicker() {
        // Leaves this picker out of its parent's save and restore pass, so its state is saved only
        // when requested on this view directly.
        setSaveFromParentEnabled(false);
        setSaveEnabled(true);
        removeInputFilters();
    }

    public void setDividerColor(int color) {
        // Scans the declared fields by name; if none is called mSelectionDivider, the method
        // returns without effect.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // The argument is a colour resource id resolved through ContextCompat, not a
                    // colour value; an unknown id throws NotFoundException, which is caught here.
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), color));
                    pf.set(this, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void setDividerHeight(final int height) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // Writes the raw int into the private height field, in whatever unit that field uses;
            // if the field is absent, nothing changes.
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, height);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void removeInputFilters() {
        Field inputField;
        try {
            inputField = NumberPicker.class.getDeclaredField("mInputText");
            inputField.setAccessible(true);
            EditText inputText = (EditText) inputField.get(this);
            // An empty filter array removes every filter from typed input, including length and
            // character restrictions.
            inputText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Just need to avoid crashing here.
        }
    }

    @Override
    public void addView(View child) {
        // Each addView overload shown here adds the child first and then styles it, so children
        // are styled as they are attached.
        super.addView(child);
        styleTextView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleTextView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleTextView(child);
    }

    private void styleTextView(View child) {
        if (child instanceof TextView) {
            TextView pickerInput = (TextView) child;
            // setTextSize(float) interprets 14 as scaled pixels, so the size follows the user's
            // font scale.
            pickerInput.setTextSize(14f);
            pickerInput.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        }
    }
}
