/*
 * Hosts one of three profile-area fragments in a single container, chosen by an integer mode
 * passed in the launch Intent. injectDependencies reads the mode, and initViews uses it to set the
 * title and swap in the fragment, so the mode must be read before the views are set up. The
 * activity also answers the feedback fragment's callbacks: closing refreshes the session, and
 * confirming adjusts the window for the keyboard.
 */
package com.fensavio.app.presentation.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.fragment.AboutFragment;
import com.fensavio.app.presentation.fragment.FeedbackFragment;
import com.fensavio.app.presentation.fragment.UserProfileFragment;
import com.fensavio.app.util.KeyboardUtils;

public class UserProfileActivity extends BaseActivity
        implements FeedbackFragment.FragmentState, UserProfileView {

    private static final String tag = UserProfileActivity.class.getSimpleName();

    /**
     * 0 is profile, 1 is feedback and 2 is about; the mode stays 0 when no extras arrive.
     */
    private int mode;

    @Override
    protected BasePresenter createPresenter() {
        return createUserProfilePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        // Modes outside 0 to 2 add no fragment and leave the title unchanged, so the container
        // stays empty.
        switch (mode) {
            case 0:
                setTitle(R.string.title_activity_user_profile);
                replaceFragment(UserProfileFragment.newInstance());
                break;
            case 1:
                setTitle(R.string.title_activity_user_profile_feedback);
                replaceFragment(FeedbackFragment.newInstance());
                break;
            case 2:
                setTitle(R.string.title_activity_user_profile_about);
                replaceFragment(AboutFragment.newInstance());
                break;
            default:
                // Do nothing
                break;
        }
    }

    @Override
    protected void initListeners() {
        // NoOp
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    protected UserProfilePresenter createUserProfilePresenter() {
        UserProfilePresenter presenter = new UserProfilePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void injectDependencies() {
        if (getExtras() != null) {
            // getInt returns 0 when the key is absent, so extras without a mode open the profile
            // fragment.
            mode = getExtras().getInt("activity::mode");
        } else {
            Log.e(UserProfileActivity.tag, "No Activity Extras Provided.");
        }
    }

    /**
     * replace removes whatever fragment is already in the container, so calling this again swaps
     * the fragment rather than stacking a new one.
     */
    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void onClose() {
        refreshSession();
    }

    @Override
    public void onConfirm() {
        KeyboardUtils.adjustPanForKeyboard(getWindow());
    }

    public static class Builder {

        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static UserProfileActivity.Builder newBuilder() {
            return new UserProfileActivity.Builder();
        }

        /**
         * Writes the mode under activity::mode, the key injectDependencies reads; valid values are
         * 0, 1 and 2.
         */
        public UserProfileActivity.Builder withMode(int mode) {
            extras.putInt("activity::mode", mode);
            return this;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }

}
