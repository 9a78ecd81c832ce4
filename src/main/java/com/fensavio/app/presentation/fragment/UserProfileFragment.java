/*
 * Shows the signed-in user's profile with every field locked, lets the user edit only the first
 * and last name, and manages home and work address bookmarks. Details come from the UserManager
 * cache when present, otherwise from a FeedbackDataPresenter load that reports back to
 * onUserProfileLoaded. The edit menu item opens edit mode, which snapshots the names into a
 * ProfileBackup. Save sends the new names through ProfileService, and Cancel restores the
 * snapshot. Address picks return through onActivityResult and are saved with BookmarkService.
 * Network, timeout and auth failures become local broadcasts for the host to handle.
 */
package com.fensavio.app.presentation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.api.BookmarkService;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.FeedbackDataPresenter;
import com.fensavio.app.model.api.ProfileService;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.config.Settings2;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.adapter.CountryCodeAdapter;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.profile.UserProfileView;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.view.CountrySpinner;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.presentation.view.bookmarks.BookmarkedAddressesView;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.validation.NotEmptyValidator;
import com.fensavio.app.validation.Validator;

import java.util.List;
import java.util.Locale;

public class UserProfileFragment extends BaseEventFragment implements FeedbackDataPresenter.FeedbackDataListener, CardsRepository.ProfileUpdateRequest.ProfileUpdateCallback {

    private static final String TAG = UserProfileFragment.class.getSimpleName();
    /**
     * Static, so one Handler is shared by every instance of this fragment; it posts the delayed
     * first fill in onAttach.
     */
    private static final Handler handler = new Handler();

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText mobileField;
    private CountrySpinner countrySpinner;
    private LoadingButtonView saveButton;
    private TextView cancelView;
    private BookmarkedAddressesView bookmarksView;
    private LinearLayout bottomContainer;
    private View focusThiefView;

    private UserManager userManager;
    private BookmarkService addressRepository;
    private UserProfileView profileListener;
    private CardsRepository.ProfileUpdateRequest profilePresenter;
    /**
     * Null until the first enterEditMode; cancelEdit and saveProfile read it, and
     * onUserProfileLoaded uses its null state to tell a fetch from a save.
     */
    private ProfileBackup backup;

    private SessionStore sessionManager;
    private MenuItem editMenuItem;

    // Passing true makes the field non-interactive and dims it.
    private static void setViewEditable(TextView textView, boolean editable) {
        // Each flag is the inverse of the argument, so the fields start locked when onCreateView
        // passes true.
        textView.setFocusable(!editable);
        textView.setFocusableInTouchMode(!editable);
        textView.setClickable(!editable);
        textView.setLongClickable(!editable);
        textView.setCursorVisible(!editable);

        if (editable) {
            textView.setAlpha(0.6f);
        } else {
            textView.setAlpha(1.0f);
        }
    }

    public static UserProfileFragment newInstance() {
        Bundle args = new Bundle();
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field and the country spinner start locked and dimmed; only enterEditMode unlocks
        // the two name fields.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        bottomContainer = view.findViewById(R.id.bottom_container);
        focusThiefView = view.findViewById(R.id.focus_thief);
        firstNameField = view.findViewById(R.id.et_first_name);
        setViewEditable(firstNameField, true);
        lastNameField = view.findViewById(R.id.et_last_name);
        setViewEditable(lastNameField, true);
        emailField = view.findViewById(R.id.et_email_address);
        setViewEditable(emailField, true);
        mobileField = view.findViewById(R.id.et_mobile_number);
        setViewEditable(mobileField, true);
        countrySpinner = view.findViewById(R.id.spinner_country);
        countrySpinner.setAlpha(0.6f);
        saveButton = view.findViewById(R.id.btn_save_profile);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });

        bookmarksView = view.findViewById(R.id.bookmarks_view);
        bookmarksView.setHomeOnClickListener(homeClickListener);
        bookmarksView.setWorkOnClickListener(workClickListener);

        sessionManager = SessionStore.getInstance();
        // Fraudulent sessions get a disabled bookmark view, matching the hidden edit item in
        // onCreateOptionsMenu.
        bookmarksView.setEnabled(!sessionManager.isFraudulent());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement UserProfileView, otherwise this cast throws
        // ClassCastException.
        profileListener = (UserProfileView) context;

        addressRepository = new BookmarkService();
        userManager = UserManager.getInstance();
        FeedbackDataPresenter feedbackPresenter = new FeedbackDataPresenter();
        profilePresenter = new ProfileService();

        setHasOptionsMenu(true);

        // onAttach runs before onCreateView binds the fields, so filling from the cache is posted
        // 250 ms later instead of done here; the network path fills later in onUserProfileLoaded.
        if (userManager.getUserDetails() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillProfile(userManager.getUserDetails(), userManager.getBookmarks());
                }
            }, 250L);
        } else {
            feedbackPresenter.loadUserProfile(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Takes the first item of the inflated menu as the edit item; setEditMenuVisible checks
        // its title before toggling it.
        editMenuItem = menu.getItem(0);
        editMenuItem.setVisible(!sessionManager.isFraudulent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.edit_profile:
                enterEditMode();
                handled = true;
                break;
            case R.id.logout:
                confirmSignOut();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Keys 0 to 4 hold first name, last name, email, country name and the full phone number. The
     * country's dial code is stripped from the number. For a country entry such as "33,France" the
     * code is "+33", so "+33612345678" becomes "612345678". With no matching country the code is
     * "" and the number is unchanged.
     */
    private void fillProfile(SparseArray<String> userDetails, List<Bookmark> bookmarks) {
        firstNameField.setText(userDetails.get(0));
        lastNameField.setText(userDetails.get(1));
        emailField.setText(userDetails.get(2));
        String countryName = userDetails.get(3);
        String dialCode = getDialingCode(countryName);
        String number = userDetails.get(4).replace(dialCode, "");

        // An empty remainder leaves whatever the mobile field already shows.
        if (!TextUtils.isEmpty(number)) {
            mobileField.setText(number);
        }
        countrySpinner.setSelection(getCountryPosition(userDetails.get(3)));
        // The country stays fixed even in edit mode.
        countrySpinner.setClickable(false);
        countrySpinner.setEnabled(false);

        updateBookmarks(bookmarks);
    }

    private void updateBookmarks(List<Bookmark> bookmarks) {
        // An empty list leaves the view and its titles untouched; bookmark types other than HOME
        // and WORK are skipped.
        if (!bookmarks.isEmpty()) {

            for (Bookmark bookmark : bookmarks) {
                switch (bookmark.getBookmarkType()) {
                    case HOME:
                        bookmarksView.setHomeAddress(bookmark.getLocation());
                        break;
                    case WORK:
                        bookmarksView.setWorkAddress(bookmark.getLocation());
                        break;
                }
            }

            bookmarksView.updateTitles();
        }
    }

    private int getCountryPosition(String countryName) {
        return countrySpinner.getAdapter().indexOfCountry(countryName);
    }

    /**
     * Takes the first adapter entry whose text contains the country name (a substring match),
     * splits it on commas and prefixes "+" to the first piece. It returns "" if the spinner,
     * adapter or a matching entry is missing.
     */
    private String getDialingCode(String countryName) {
        String dialCode = "";
        if (countrySpinner != null) {
            CountryCodeAdapter adapter = countrySpinner.getAdapter();
            if (adapter != null) {
                String[] countryStrings = adapter.getCountries();
                if (countryStrings.length > 0) {
                    for (String str : countryStrings) {
                        if (str.contains(countryName)) {
                            String[] split = str.split(",");
                            dialCode = String.format(Locale.getDefault(), "+%s", split[0]);
                            break;
                        }
                    }
                }
            }
        }
        return dialCode;
    }

    // Request code 100: home address picked.
    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The address type string tells AddressActivity which bookmark it is picking for; the
            // result comes back through onActivityResult.
            Intent intent = AddressActivity.AddressIntentBuilder.create()
                    .setAddressType("home_address")
                    .build(getActivity());
            startActivityForResult(intent, 100);
        }
    };

    // Request code 200: work address picked.
    private final View.OnClickListener workClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = AddressActivity.AddressIntentBuilder.create()
                    .setAddressType("work_address")
                    .build(getActivity());
            startActivityForResult(intent, 200);
        }
    };

    /**
     * A fresh snapshot is taken on every entry, so cancel always restores the names shown when
     * editing began. Email and mobile stay locked.
     */
    private void enterEditMode() {
        backup = new ProfileBackup();
        backup.firstName = firstNameField.getText().toString();
        backup.lastName = lastNameField.getText().toString();
        saveButton.setEnabled(true);
        saveButton.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        setViewEditable(firstNameField, false);
        setViewEditable(lastNameField, false);
        setViewEditable(emailField, true);
        setViewEditable(mobileField, true);
        bottomContainer.setVisibility(View.GONE);
        setEditMenuVisible(false);
    }

    /**
     * Must follow enterEditMode, since backup is read without a null check.
     */
    private void cancelEdit() {
        firstNameField.setText(backup.firstName);
        lastNameField.setText(backup.lastName);

        setViewEditable(firstNameField, true);
        setViewEditable(lastNameField, true);
        saveButton.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        // Moving focus to a dedicated view keeps the cursor from staying in a now-locked name
        // field.
        focusThiefView.requestFocus();
        bottomContainer.setVisibility(View.VISIBLE);
        setEditMenuVisible(true);
    }

    /**
     * Runs only while in edit mode, because the button is shown only there and backup must already
     * exist. If either name is empty nothing happens and no message is shown. The second validator
     * runs only when the first passes.
     */
    private void saveProfile() {
        backup.updatedFirstName = firstNameField.getText().toString();
        backup.updatedLastName = lastNameField.getText().toString();

        Validator firstNameValidator = new NotEmptyValidator(backup.updatedFirstName);
        Validator lastNameValidator = new NotEmptyValidator(backup.updatedLastName);
        if (firstNameValidator.validate() && lastNameValidator.validate()) {
            saveButton.setEnabled(false);
            // The edit item comes back as soon as the request starts; the reply goes to
            // onProfileUpdated or onError.
            setEditMenuVisible(true);

            saveButton.setLoading(true);
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
            profilePresenter.updateProfileName(backup.updatedFirstName, backup.updatedLastName, this);
        }
    }

    private void setEditMenuVisible(boolean visible) {
        // editMenuItem is null until the options menu is created. The title check means only the
        // item titled with the edit_profile string is toggled.
        if (editMenuItem != null && editMenuItem.getTitle().equals(getString(R.string.edit_profile))) {
            editMenuItem.setVisible(visible);
        }
    }

    private void confirmSignOut() {
        showDialog(new AlertDialog.Builder(getContext(), R.style.FensavioAlertDefault)
                .setTitle(R.string.title_dialog_signout)
                .setMessage(R.string.body_dialog_signout)
                .setCancelable(false)
                .setPositiveButton(R.string.action_signout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                })
                .setNegativeButton(R.string.cancel, null));
    }

    private void signOut() {
        Settings2 config = ConfigManager.getInstance().getConfig().getSettings();
        // The host is told to close before either navigation choice.
        profileListener.onClose();
        // With the invitation policy active, the app restarts at the splash screen in a new task
        // that clears the current one. With no settings or the policy off, only this activity is
        // finished.
        if (config != null && config.getInvitationPolicyActive()) {
            Intent intent = SplashActivity.Builder.builder().createIntent(getActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            getActivity().finish();
        }
    }

    /**
     * firstName and lastName serve cancelEdit. The updated pair holds what was sent, so a later
     * profile fetch can be patched with it.
     */
    private static class ProfileBackup {
        public String firstName;
        public String lastName;
        private String updatedFirstName;
        private String updatedLastName;
    }

    /**
     * Bookmark saves report here. Their failure shows its own dialog; the other outcomes are the
     * fragment's.
     */
    private final BookmarkService.BookmarkCallback bookmarkCallback = new BookmarkService.BookmarkCallback() {
        @Override
        public void onSuccess(List<Bookmark> bookmarks) {
            onBookmarksLoaded(bookmarks);
        }

        @Override
        public void onError(String code, String message) {
            showErrorDialog(code, message);
        }

        @Override
        public void onUnauthorised() {
            onUnauthorized();
        }

        @Override
        public void onForbidden() {
            UserProfileFragment.this.onForbidden();
        }

        @Override
        public void onTimeout() {
            UserProfileFragment.this.onTimeout();
        }

        @Override
        public void onNetworkError() {
            UserProfileFragment.this.onNetworkError();
        }

        @Override
        public void onUnknownError() {
            onOtherError();
        }
    };

    /**
     * A null or empty reply leaves the cached bookmarks as they were, but titles are refreshed in
     * every case.
     */
    private void onBookmarksLoaded(List<Bookmark> bookmarks) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            userManager.setBookmarks(bookmarks);
        }
        bookmarksView.updateTitles();
    }

    private void showErrorDialog(String title, String message) {
        showDialog(new AlertDialog.Builder(getContext(), R.style.FensavioAlertDefault)
                .setTitle(R.string.generic_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Redraws the view from the cached bookmarks, so an address shown
                        // optimistically in onActivityResult is replaced by the cached one of the
                        // same type.
                        updateBookmarks(userManager.getBookmarks());
                    }
                }));
    }

    @Override
    public void onUserProfileLoaded(SparseArray<String> userDetails, List<Bookmark> bookmarks, PromotionCode promotionCode) {
        Log.d(TAG, "Profile Update Successful");

        // backup is null when no edit was started: the fetched profile is then cached and shown.
        // setValueAt takes a position, not a key; it reaches keys 0 and 1 only while those are
        // the two lowest keys.
        if (backup != null) {
            userDetails.setValueAt(0, backup.updatedFirstName);
            userDetails.setValueAt(1, backup.updatedLastName);
            userManager.setUserDetails(userDetails);
        } else {
            // Fetch path: both the details and the bookmarks are cached and then drawn. The save
            // path above only re-caches details and draws nothing.
            userManager.setUserDetails(userDetails);
            userManager.setBookmarks(bookmarks);
            fillProfile(userDetails, bookmarks);
        }
    }

    /**
     * Returns the screen to its locked state after a successful save. The edit item was already
     * shown again in saveProfile.
     */
    private void showReadOnlyProfile() {
        saveButton.setLoading(false);
        setViewEditable(firstNameField, true);
        setViewEditable(lastNameField, true);
        saveButton.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        firstNameField.clearFocus();
        lastNameField.clearFocus();
        bottomContainer.setVisibility(View.VISIBLE);
    }

    private void showUpdateError() {
        Log.d(TAG, "Profile Update Failed");
        saveButton.setLoading(false);
        // The save button is re-enabled and the fields stay editable, so the user can retry or
        // cancel.
        saveButton.setEnabled(true);
        showDialog(new AlertDialog.Builder(getContext(), R.style.FensavioAlertDefault)
                .setTitle(R.string.generic_error_title)
                .setMessage(R.string.body_profile_update_error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null));
    }

    /**
     * Shared by the profile update and the profile fetch.
     */
    @Override
    public void onError(String error, String message) {
        showUpdateError();
    }

    @Override
    public void onProfileUpdated(SparseArray<String> userDetails) {
        showReadOnlyProfile();
        // The returned details replace the cached ones, so a later onAttach fills from them.
        userManager.setUserDetails(userDetails);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks are ignored. Request code 100 saves a home bookmark and 200 a work
        // bookmark.
        if (resultCode == Activity.RESULT_OK) {
            Location location = data.getParcelableExtra("Constants.Extras.Address");
            switch (requestCode) {
                case 100:
                    Log.d(TAG, location.toString());
                    addressRepository.saveHomeBookmark(location, bookmarkCallback);
                    // The view shows the new address before the save completes; a failed save's
                    // dialog redraws it from the cache.
                    bookmarksView.setHomeAddress(location);
                    break;
                case 200:
                    Log.d(TAG, location.toString());
                    addressRepository.saveWorkBookmark(location, bookmarkCallback);
                    bookmarksView.setWorkAddress(location);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTimeout() {
        saveButton.setLoading(false);
        // sendBroadcastSync runs the matching receivers before returning. This one and the next
        // two also stop the save spinner; the two auth handlers below do not.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("action::timeout::error"));
    }

    @Override
    public void onNetworkError() {
        saveButton.setLoading(false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("action::network::error"));
    }

    @Override
    public void onOtherError() {
        saveButton.setLoading(false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("action::server::error"));
    }

    @Override
    public void onUnauthorized() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("action::unauthorised"));
    }

    @Override
    public void onForbidden() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcastSync(new Intent("action::forbidden"));
    }
}
