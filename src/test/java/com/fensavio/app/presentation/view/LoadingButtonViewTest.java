/*
 * Inflates two of the app's layouts into a bare AppCompatActivity, finds the first
 * LoadingButtonView in each with a depth-first search, and reads the enabled state of the inner
 * view with id button.
 */
package com.fensavio.app.presentation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fensavio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v7.app.AppCompatActivity;

/**
 * The loading button takes its label and its enabled state from the layout: the promo code screen's "add"
 * button starts disabled, the feedback screen's "send" button enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingButtonViewTest {

    @Test
    public void theButtonStartsAsTheLayoutSays() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the inflater is taken, so the views inflated below use AppTheme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflated against a throwaway parent with attach set to false, so layout params resolve
        // but the view is added nowhere.
        View promo = inflater.inflate(R.layout.activity_promo_code_add, new FrameLayout(activity), false);
        LoadingButtonView add = first(promo);
        assertFalse(add.findViewById(R.id.button).isEnabled());
        assertFalse(add.getText().isEmpty());

        View feedback = inflater.inflate(R.layout.fragment_feedback, new FrameLayout(activity), false);
        assertTrue(first(feedback).findViewById(R.id.button).isEnabled());
    }

    /**
     * Depth-first, children in order; returns null when there is none, so a layout without the
     * button fails the test with a NullPointerException.
     */
    private static LoadingButtonView first(View view) {
        if (view instanceof LoadingButtonView) {
            return (LoadingButtonView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoadingButtonView found = first(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
