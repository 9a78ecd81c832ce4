/*
 * Drives the add-card screen under Robolectric. Each test opens the screen, either alone or from
 * the booking screen, and types into its fields a key at a time. It then checks field errors, the
 * brand icon, the submit button's enabled and loading states, the activity result and the dialogs.
 * The AppRule field owns the backend server and the main looper, and every wait goes through it so
 * replies from other threads get delivered. Helpers read state back by view id: TextInputLayout
 * errors, the drawable resource behind the brand icon, and the started-for-result intents that
 * show whether the card.io scanner was launched.
 */
package com.fensavio.app.presentation.wallet.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Adding a card (the booking flow's add-card step): the form's checks as typed (number, brand icon, expiry,
 * CVC), the card.io scan behind the camera permission (allowed, refused, after the rationale), the Stripe
 * token and the card added to the account, and the refusals of Stripe and the server.
 */
@RunWith(RobolectricTestRunner.class)
// card.io's classes carry no stack map frames where the JVM's verifier needs them; instrumenting them
// rewrites their bytecode with frames, so a scan result can be read here as on a device
@Config(instrumentedPackages = "io.card.payment")
public class RegisterCardActivityTest {

    /**
     * Computed once when the class loads from the device clock, so with month 12 the typed expiry
     * lies more than a year ahead; in a year Y it holds Y+1.
     */
    private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    /**
     * A new rule per test: its before() clears the app's singletons and starts a fresh server, so
     * no sign-in, card or configuration carries over between tests.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Constructed with the rule before the rule's before() has run; its calls are made only inside
     * test bodies and openAddCard, after the server has started.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void cardAddedFromTheBookingFlowPaysForTheBooking() {
        // Creates the account on the server and stores its token on the device, so the card added
        // below lands on a real account.
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);
        BookingScreen.waitForCars(app, booking);
        BookingScreen.tapCar(app, booking, "Capital Cars");
        // Confirm is disabled while no card is on file; the end of the test checks that it turns
        // on once the new card comes back.
        assertFalse(booking.findViewById(R.id.btn_confirm).isEnabled());

        booking.findViewById(R.id.tv_add_credit_card).performClick();
        // follow fails unless the tap started RegisterCardActivity, then builds the screen from
        // that same intent, keeping whatever extras the booking screen put in it.
        RegisterCardActivity register = app.follow(booking, RegisterCardActivity.class);
        enterCard(register, "4242424242424242", "12", NEXT_YEAR, "123");
        submit(register).performClick();

        // The confirmation shows only once both the Stripe token and the server's add reply have
        // arrived, so this waits in wall-clock turns.
        app.waitUntil(() -> register.findViewById(R.id.payment_added_confirmation).getVisibility() == View.VISIBLE);
        // The screen closes some time after showing the confirmation; 3000 ms of looper time is
        // allowed for that before checking it is finishing.
        app.idleFor(3000);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result carries the account's cards under the "card_list" extra; the new card is
        // first in that list.
        ArrayList<CardDetails> cards = shadowOf(register).getResultIntent().getParcelableArrayListExtra("card_list");
        assertEquals("4242", cards.get(0).getLastFourDigits());
        // The UserManager singleton holds exactly the one card, so other screens reading it see
        // the new card too.
        assertEquals(1, UserManager.getInstance().getCards().size());

        // Hands the register screen's result back to the booking screen, as Android would on its
        // return.
        BookingScreen.returnResult(booking, register);
        assertEquals("**** 4242", BookingScreen.text(booking, R.id.tv_card_last_4));
        assertTrue(booking.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void theNumberIsGroupedAndItsBrandShownAsTyped() {
        RegisterCardActivity register = openAddCard();
        EditText number = register.findViewById(R.id.et_card_number);

        // A single leading 4 is enough to pick the Visa icon.
        type(number, "4");
        assertEquals(R.drawable.ic_visa, brandIcon(register));
        // The sixteenth digit both completes the four-by-four grouping and moves focus on to the
        // expiry month.
        type(number, "242424242424242");
        assertEquals("4242 4242 4242 4242", number.getText().toString());
        assertTrue(register.findViewById(R.id.et_expiry_month).hasFocus());

        // Emptying the field resets the icon to the generic card before the next prefix is tried.
        clear(number);
        assertEquals(R.drawable.ic_credit, brandIcon(register));
        // A 37 prefix gives the Amex icon, and 55 after clearing gives Mastercard.
        type(number, "3782");
        assertEquals(R.drawable.ic_amex, brandIcon(register));
        clear(number);
        type(number, "5555");
        assertEquals(R.drawable.ic_mastercard, brandIcon(register));
    }

    @Test
    public void aNumberFailingItsChecksIsMarkedAndCannotBeSubmitted() {
        RegisterCardActivity register = openAddCard();

        // the checksum fails
        enterCard(register, "4242424242424241", "12", NEXT_YEAR, "123");
        // This number fails only the Luhn checksum: it differs from the passing 4242… number in
        // its last digit, so the full length alone does not clear the error.
        assertEquals("Invalid Card Number", error(register, R.id.ti_card_number));
        assertFalse(submit(register).isEnabled());

        // too short once the number field is left
        EditText number = register.findViewById(R.id.et_card_number);
        // setText("") empties the field in one edit, whereas type() adds a key at a time.
        number.setText("");
        type(number, "4242");
        // The length check runs when focus leaves the number field, so the error is read after the
        // month field takes focus.
        register.findViewById(R.id.et_expiry_month).requestFocus();
        assertEquals("Invalid Card Number", error(register, R.id.ti_card_number));

        number.setText("");
        type(number, "4242424242424242");
        // An empty string here means getError() returned null or an empty text.
        assertEquals("", error(register, R.id.ti_card_number));
        // Submit is enabled again only because the expiry and CVC typed earlier still pass.
        assertTrue(submit(register).isEnabled());
    }

    @Test
    public void expiryAndCvcAreCheckedAsTyped() {
        RegisterCardActivity register = openAddCard();
        EditText month = register.findViewById(R.id.et_expiry_month);
        EditText year = register.findViewById(R.id.et_expiry_year);
        EditText cvc = register.findViewById(R.id.et_card_cvv);
        type(register.findViewById(R.id.et_card_number), "4242424242424242");

        // 13 is past December and fails.
        type(month, "13");
        assertEquals("Invalid month", error(register, R.id.ti_expiry_month));
        month.setText("");
        type(month, "12");
        assertEquals("", error(register, R.id.ti_expiry_month));
        // A year before the current one is rejected even though it has four digits.
        type(year, "2019");
        assertEquals("Invalid year", error(register, R.id.ti_expiry_year));
        year.setText("");
        type(year, NEXT_YEAR);
        assertEquals("", error(register, R.id.ti_expiry_year));
        // Two digits are one short for a Visa; typing a 3 next makes 123 and clears the error.
        type(cvc, "12");
        assertEquals("Invalid CVV", error(register, R.id.ti_cvv));
        assertFalse(submit(register).isEnabled());
        type(cvc, "3");
        assertEquals("", error(register, R.id.ti_cvv));
        assertTrue(submit(register).isEnabled());

        // a month already past in the current year
        Calendar now = Calendar.getInstance();
        // Skipped in January, when no earlier month of the year exists. Calendar.MONTH is
        // zero-based, so in March (2) the text "02" names February, which has passed.
        if (now.get(Calendar.MONTH) > 0) {
            year.setText(String.valueOf(now.get(Calendar.YEAR)));
            month.setText(String.format("%02d", now.get(Calendar.MONTH)));
            assertEquals("Invalid month", error(register, R.id.ti_expiry_month));
            assertFalse(submit(register).isEnabled());
        }

        // American Express asks for four digits
        EditText number = register.findViewById(R.id.et_card_number);
        // A 15-digit Amex number; the expiry is then set back to a valid one so only the CVC
        // decides the result.
        number.setText("");
        type(number, "378282246310005");
        year.setText(NEXT_YEAR);
        month.setText("12");
        // The CVC is emptied so that typing builds 123 and then 1234.
        cvc.setText("");
        type(cvc, "123");
        // Three digits, valid for Visa, fail for Amex.
        assertEquals("Invalid CVV", error(register, R.id.ti_cvv));
        type(cvc, "4");
        assertEquals("", error(register, R.id.ti_cvv));
        assertTrue(submit(register).isEnabled());
    }

    @Test
    public void scanWithTheCameraAllowedFillsTheForm() {
        RegisterCardActivity register = openAddCard();
        // With the camera already granted, the click launches the scanner without making a
        // permission request.
        shadowOf(app.app()).grantPermissions(Manifest.permission.CAMERA);

        register.findViewById(R.id.iv_scan_card).performClick();

        // scanner() drains every started intent and keeps the last card.io one, so a second call
        // for the same launch would return null.
        ShadowActivity.IntentForResult scan = scanner(register);
        // The screen asks card.io to require an expiry date in the scan.
        assertTrue(scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        // A scanned Visa number with an expiry of 7/2031.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 7, 2031, null, null, null));
        // Delivered as onActivityResult with the request code the screen itself used for the
        // launch.
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK, result);

        assertEquals("4111 1111 1111 1111", text(register, R.id.et_card_number));
        // The single-digit month 7 is zero-padded to 07.
        assertEquals("07", text(register, R.id.et_expiry_month));
        assertEquals("2031", text(register, R.id.et_expiry_year));
        assertEquals(R.drawable.ic_visa, brandIcon(register));
    }

    @Test
    public void aScanWithoutAnExpiryLeavesTheDateToBeTyped() {
        RegisterCardActivity register = openAddCard();
        shadowOf(app.app()).grantPermissions(Manifest.permission.CAMERA);
        register.findViewById(R.id.iv_scan_card).performClick();
        ShadowActivity.IntentForResult scan = scanner(register);

        // Month and year of 0 stand for no expiry read, and the screen then leaves both date
        // fields empty rather than writing zeros.
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(
                CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 0, 0, null, null, null)));

        assertEquals("4111 1111 1111 1111", text(register, R.id.et_card_number));
        assertEquals("", text(register, R.id.et_expiry_month));
        assertEquals("", text(register, R.id.et_expiry_year));
    }

    @Test
    public void cameraRefusedForGoodExplainsWhyItIsNeeded() {
        RegisterCardActivity register = openAddCard();

        // No permission is granted and no rationale flag is set, so the click makes a camera
        // permission request.
        register.findViewById(R.id.iv_scan_card).performClick();
        // A denial with no rationale to show is treated as refused for good.
        answerPermission(register, PackageManager.PERMISSION_DENIED);

        assertTrue(AppRule.visibleTexts(register).contains("The camera is needed to scan your card."));
        // null means no card.io launch is among the started intents.
        assertEquals(null, scanner(register));
    }

    @Test
    public void afterTheRationaleAllowingTheCameraOpensTheScannerAndDenyingExplains() {
        RegisterCardActivity register = openAddCard();
        // With the rationale flag set, the screen shows its own explanation dialog before asking
        // the system.
        shadowOf(app.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        register.findViewById(R.id.iv_scan_card).performClick();
        assertTrue(Dialogs.shows("The camera is needed to scan your card."));
        // The negative button leaves the explanation text shown on the screen itself.
        Dialogs.tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRule.visibleTexts(register).contains("The camera is needed to scan your card."));

        register.findViewById(R.id.iv_scan_card).performClick();
        // A second tap shows the dialog again; its positive button leads on to the system request.
        assertTrue(Dialogs.shows("Allow"));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // The grant is given before the answer so that a later permission check by the screen also
        // passes.
        shadowOf(app.app()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(register, PackageManager.PERMISSION_GRANTED);

        assertTrue(scanner(register) != null);
    }

    @Test
    public void aCardStripeRefusesIsClearedWithStripesMessage() {
        app.signIn("ann@example.com");
        RegisterCardActivity register = openAddCard();
        // by Stripe's clock the card has expired
        app.server.advanceTime(3L * 366 * 24 * 3600 * 1000);

        enterCard(register, "4242424242424242", "12", NEXT_YEAR, "123");
        submit(register).performClick();

        // Tokenising runs off the main thread, so the error dialog is waited for.
        app.waitUntil(() -> Dialogs.shows("There was a problem"));
        assertTrue(Dialogs.texts(Dialogs.showing()).contains("Your card's expiration year is invalid."));
        // A Stripe refusal empties the number, whereas a server refusal keeps it, as the next test
        // checks.
        assertEquals("", text(register, R.id.et_card_number));
        assertFalse(isLoading(submit(register)));
    }

    @Test
    public void aCardTheServerRefusesKeepsTheFormWithTheServersMessage() {
        app.signIn("ann@example.com");
        // The same number is already on the account, so the server refuses a second add.
        trips.addCard("4242424242424242");
        RegisterCardActivity register = openAddCard();

        enterCard(register, "4242424242424242", "12", NEXT_YEAR, "123");
        submit(register).performClick();

        app.waitUntil(() -> Dialogs.shows("There was a problem"));
        assertTrue(Dialogs.texts(Dialogs.showing()).contains("This card has already been added."));
        assertEquals("4242 4242 4242 4242", text(register, R.id.et_card_number));
        assertFalse(isLoading(submit(register)));
        // The screen stays open so the card can be corrected.
        assertFalse(register.isFinishing());
    }

    @Test
    public void aCardThatCannotReachTheServerStopsTheSpinner() {
        app.signIn("ann@example.com");
        RegisterCardActivity register = openAddCard();
        // Holding the addCard reply for 6000 ms leaves room to stop the server while the request
        // is still open.
        app.server.setDelay("/api/addCard", 6000);

        enterCard(register, "4242424242424242", "12", NEXT_YEAR, "123");
        submit(register).performClick();
        // the token is made, then the connection drops while the card is being added
        long start = System.currentTimeMillis();
        // Two real seconds, because the delay runs on the server's thread and not on the looper's
        // clock.
        app.waitUntil(() -> System.currentTimeMillis() - start > 2000);
        app.server.stop();

        // The spinner must stop on the failed connection itself, with no reply ever arriving.
        app.waitUntil(() -> !isLoading(submit(register)));
        assertTrue(AppRule.visibleTexts(register).contains("Something went wrong. Please try again."));
        assertFalse(register.isFinishing());
    }

    @Test
    public void tipPickedOnTheCardPageBecomesTheProfilesDefault() {
        app.signIn("ann@example.com");
        RegisterCardActivity register = openAddCard();
        // the session's first refresh of the account has come back
        app.waitUntil(() -> UserManager.getInstance().getUserDetails() != null);

        register.findViewById(R.id.btn_tip_15).performClick();

        app.waitUntil(() -> "15".equals(UserManager.getInstance().getCountryCode()));
    }

    /** The add-card screen as the booking flow and the wallet open it, the app's configuration loaded. */
    private RegisterCardActivity openAddCard() {
        // The configuration is put on the server, and the position given, before the screen is
        // created.
        trips.loadConfig();
        app.givePosition(BookingScreen.LAT, BookingScreen.LNG);
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(RegisterCardActivity.class,
                RegisterCardActivity.IntentBuilder.newBuilder().build(app.app())).setup().get();
    }

    /**
     * Types number, month, year and then CVC; each type call requests focus itself, so the focus
     * move after sixteen digits does not matter.
     */
    private void enterCard(Activity register, String number, String month, String year, String cvc) {
        type(register.findViewById(R.id.et_card_number), number);
        type(register.findViewById(R.id.et_expiry_month), month);
        type(register.findViewById(R.id.et_expiry_year), year);
        type(register.findViewById(R.id.et_card_cvv), cvc);
    }

    /** Types the text a key at a time into the field, as the keyboard does. */
    private void type(EditText field, String text) {
        // Taking focus first makes the previous field lose focus, which runs its on-leave checks.
        field.requestFocus();
        for (char c : text.toCharArray()) {
            // Appending one character at a time makes the text watchers fire per keystroke, as
            // they do for real typing.
            field.getText().append(c);
        }
        // 50 ms of looper time lets work posted by the watchers run.
        app.idleFor(50);
    }

    /** The card.io scanner the screen started for a result last (passing over permission requests), or null. */
    private static ShadowActivity.IntentForResult scanner(Activity activity) {
        ShadowActivity.IntentForResult scan = null;
        // Consumes every queued intent, card.io or not, so the queue is empty afterwards.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // Intents without an explicit component are passed over.
            if (next.intent.getComponent() != null
                    && CardIOActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                scan = next;
            }
        }
        return scan;
    }

    private void clear(EditText field) {
        // Unlike type(), this leaves focus where it is, so no on-leave check runs.
        field.setText("");
        app.idleFor(50);
    }

    /** Answers the permission request the screen made last, as the system's dialog does. */
    private void answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails if the last request did not ask for the camera first.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // One result for the one requested permission, sent back as the system dialog would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        app.idleFor(100);
    }

    private static LoadingButtonView submit(Activity register) {
        return register.findViewById(R.id.btn_next_payment_details);
    }

    private static boolean isLoading(LoadingButtonView button) {
        // Loading means the progress bar inside the button is visible.
        return button.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    private static int brandIcon(Activity register) {
        // The shadow records the resource id the drawable was created from, which compares
        // directly with the R.drawable ids.
        return shadowOf(((ImageView) register.findViewById(R.id.card_type_image)).getDrawable()).getCreatedFromResId();
    }

    private static String error(Activity register, int layoutId) {
        CharSequence error = ((TextInputLayout) register.findViewById(layoutId)).getError();
        // A null error is mapped to "" so assertions compare against an empty string.
        return error == null ? "" : error.toString();
    }

    private static String text(Activity register, int id) {
        return ((EditText) register.findViewById(id)).getText().toString();
    }
}
