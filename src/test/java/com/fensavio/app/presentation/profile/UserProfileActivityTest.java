/*
 * Robolectric tests drive the profile screen through AppRule, which runs a local backend, clears
 * the app's singletons before each test and pumps the main looper. Each test signs in the fixture
 * account with app.signIn, opens the profile from the booking screen's drawer or directly through
 * openProfile, and then waits with app.waitUntil until the account's fields show, because the
 * details arrive from the backend on other threads. The static helpers read and drive views by id,
 * and setAddress makes the round trip to the address screen and back. The assertions compare what
 * the screen shows with the account state held by the UserManager singleton.
 */
package com.fensavio.app.presentation.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The profile screen (the booking screen's menu, Profile): the account as cached or fetched, the name edit
 * (save, cancel, the server's refusal), the home and work addresses through the address screen, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void profileFromTheMenuShowsTheCachedAccountLocked() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);
        // Waits until the booking screen's own fetch has filled UserManager, so the profile opened
        // next finds the account already cached.
        app.waitUntil(() -> UserManager.getInstance().getUserDetails() != null);

        app.pickFromDrawer(booking, R.id.navigation_profile);
        UserProfileActivity profile = app.follow(booking, UserProfileActivity.class);
        // Lets delayed posts on the main looper run before the fields are read.
        app.idleFor(300);

        assertEquals("Profile", profile.getTitle().toString());
        assertEquals("Ann", text(profile, R.id.et_first_name));
        assertEquals("Lee", text(profile, R.id.et_last_name));
        assertEquals("ann@example.com", text(profile, R.id.et_email_address));
        assertEquals("7700900123", text(profile, R.id.et_mobile_number));
        // The country comes from the "GB" code that signIn stores with the account.
        assertTrue(AppRule.visibleTexts(profile).contains("United Kingdom"));
        // A locked profile has unfocusable fields and no save button until edit mode is entered.
        assertFalse(profile.findViewById(R.id.et_first_name).isFocusable());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save_profile).getVisibility());
    }

    @Test
    public void profileNotCachedYetIsFetchedAndShown() {
        app.signIn("ann@example.com");
        // AppRule cleared UserManager, and no booking screen ran here, so the profile must fetch
        // the account itself.
        UserProfileActivity profile = openProfile();

        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name)));
        assertEquals("ann@example.com", text(profile, R.id.et_email_address));
        assertNotNull(UserManager.getInstance().getUserDetails());
    }

    @Test
    public void editedNameIsSavedToTheAccount() {
        app.signIn("ann@example.com");
        UserProfileActivity profile = openProfile();
        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name)));

        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        assertTrue(profile.findViewById(R.id.et_first_name).isFocusable());
        // Edit mode unlocks only the names: the email stays unfocusable.
        assertFalse(profile.findViewById(R.id.et_email_address).isFocusable());
        type(profile, R.id.et_first_name, "Anne");
        type(profile, R.id.et_last_name, "Leigh");
        assertTrue(profile.findViewById(R.id.tv_cancel).isShown());
        // tapShown first asserts that the button is on screen.
        tapShown(profile, R.id.btn_save_profile);

        // The save button disappearing marks the end of the save round trip and the return to
        // locked mode.
        app.waitUntil(() -> profile.findViewById(R.id.btn_save_profile).getVisibility() == View.GONE);
        assertFalse(profile.findViewById(R.id.et_first_name).isFocusable());
        assertEquals("Anne Leigh", UserManager.getInstance().getFullName());
        // Re-entering edit mode after a save must show the save button without its progress bar,
        // so the loading state was reset.
        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        assertFalse(isLoading(profile.findViewById(R.id.btn_save_profile)));

        // the server keeps it: a fresh start of the screen fetches the new name
        UserManager.getInstance().clearCache();
        // A new activity and an emptied cache force a fetch, which proves the backend stored the
        // new names.
        UserProfileActivity again = openProfile();
        app.waitUntil(() -> "Anne".equals(text(again, R.id.et_first_name)));
        assertEquals("Leigh", text(again, R.id.et_last_name));
    }

    @Test
    public void cancelledEditRestoresTheNames() {
        app.signIn("ann@example.com");
        UserProfileActivity profile = openProfile();
        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name)));

        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        type(profile, R.id.et_first_name, "Bob");
        tapShown(profile, R.id.tv_cancel);

        assertEquals("Ann", text(profile, R.id.et_first_name));
        assertFalse(profile.findViewById(R.id.et_first_name).isFocusable());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save_profile).getVisibility());
        // Cancel also brings the bottom container back to visible.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bottom_container).getVisibility());
    }

    @Test
    public void anEmptyNameIsNotSentAndTheScreenStaysInEdit() {
        app.signIn("ann@example.com");
        UserProfileActivity profile = openProfile();
        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name)));

        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        type(profile, R.id.et_first_name, "");
        LoadingButtonView save = profile.findViewById(R.id.btn_save_profile);
        // performClick here skips tapShown's visibility check and calls the button directly.
        save.performClick();

        // no request goes out, so the server's refusal never comes
        app.runFor(1000);
        assertFalse(Dialogs.shows("Your profile could not be updated."));
        assertEquals(View.VISIBLE, save.getVisibility());
        assertTrue(save.isEnabled());
        assertFalse(isLoading(save));
        // The cached name is still the one signIn created, so nothing was saved.
        assertEquals("Ann Lee", UserManager.getInstance().getFullName());
    }

    @Test
    public void homeAndWorkAddressesAreSetThroughTheAddressScreen() {
        app.signIn("ann@example.com");
        UserProfileActivity profile = openProfile();
        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name)));

        // Each bookmark view tells the address screen which slot it fills: "home_address" or
        // "work_address".
        setAddress(profile, R.id.bav_home, "home_address", "tower", "Tower of London");
        setAddress(profile, R.id.bav_work, "work_address", "museum", "British Museum");

        // Both bookmarks must reach UserManager before the screen's texts are checked.
        app.waitUntil(() -> UserManager.getInstance().getBookmarks().size() == 2);
        List<String> texts = AppRule.visibleTexts(profile);
        // The list of visible texts is the failure message, so a mismatch shows what the screen
        // held.
        assertTrue(texts.toString(), texts.contains("Tower of London, Tower Hill, London EC3N 4AB"));
        assertTrue(texts.toString(), texts.contains("British Museum, Great Russell Street, London WC1B 3DG"));
        List<Bookmark> saved = UserManager.getInstance().getBookmarks();
        // The saved list keeps the order the bookmarks were set in: home first, then work.
        assertEquals(Bookmark.BookmarkType.HOME, saved.get(0).getBookmarkType());
        assertEquals(Bookmark.BookmarkType.WORK, saved.get(1).getBookmarkType());
    }

    @Test
    public void signOutAsksFirstThenEndsTheSession() {
        app.signIn("ann@example.com");
        UserProfileActivity profile = openProfile();
        // The first name must be shown and ConfigManager must hold a config before the logout item
        // is clicked.
        app.waitUntil(() -> "Ann".equals(text(profile, R.id.et_first_name))
                && ConfigManager.getInstance().getConfig() != null);

        shadowOf(profile).clickMenuItem(R.id.logout);
        assertTrue(Dialogs.shows("Do you want to sign out?"));
        // Declining keeps the screen open and the session authorised.
        Dialogs.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(profile.isFinishing());
        assertTrue(SessionStore.getInstance().isAuthorised());

        shadowOf(profile).clickMenuItem(R.id.logout);
        // Confirming finishes the screen and clears the authorised flag in SessionStore.
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        assertFalse(SessionStore.getInstance().isAuthorised());
    }

    /** The profile screen as the menu opens it. */
    private UserProfileActivity openProfile() {
        // Grants the location permissions and gives the device a position before the screen is
        // created.
        app.givePosition(BookingScreen.LAT, BookingScreen.LNG);
        // setup() takes the activity through create, start and resume, so the screen is live when
        // it is returned.
        return Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.Builder.newBuilder().withMode(0).createIntent(app.app())).setup().get();
    }

    /** Taps the bookmark, picks the place on the address screen it opens and hands its answer back. */
    private void setAddress(UserProfileActivity profile, int bookmarkId, String type, String query, String name) {
        // The click handler sits on the bookmark's ll_root child, not on the bookmark view itself.
        profile.findViewById(bookmarkId).findViewById(R.id.ll_root).performClick();
        AddressActivity address = app.follow(profile, AddressActivity.class);
        // The extra "address::type" carries the slot name passed in as type.
        assertEquals(type, address.getIntent().getStringExtra("address::type"));
        BookingScreen.chooseResult(app, address, query, name);
        // BookingScreen.returnResult hands the address screen's result back to the profile.
        BookingScreen.returnResult(profile, address);
        app.idleFor(100);
    }

    /** Taps a view the way a person can: only once it is shown on screen. */
    private static void tapShown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    private static boolean isLoading(LoadingButtonView button) {
        // A button is loading when the progress bar inside it is visible.
        return button.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    private static String text(android.app.Activity activity, int id) {
        // The cast also covers EditText, because EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The field takes focus before its text changes, as it does when a person types.
        field.requestFocus();
        field.setText(text);
    }
}
