/*
 * Replaces whatever fragment is in R.id.splash_fragment_container, tags the new one with its class
 * name, and runs the transaction at once, so the fragment is in place on return.
 */
package com.fensavio.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fensavio.app.R;

public class FragmentNavigator {
    public static void replaceFragment(Fragment fragment, AppCompatActivity activity,
        int enterAnimation, int exitAnimation, boolean strictCommit) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(enterAnimation, exitAnimation);
        transaction.replace(R.id.splash_fragment_container, fragment, fragment.getClass().getName());

        // strictCommit picks commit, which throws IllegalStateException after the activity's state
        // is saved, over commitAllowingStateLoss.
        if (strictCommit) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }

        fragmentManager.executePendingTransactions();
    }
}
