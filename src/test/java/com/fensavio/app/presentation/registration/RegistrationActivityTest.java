/*
 * Walks the three-page sign-up wizard (details, SMS code, card) held in a ViewPager, against the
 * app rule's server. open gives a position, loads the config, copies its invitation policy into
 * SessionStore, and builds the wizard with the config's sign-up block or a given one. fillDetails,
 * next, enterCode and enterCard then move the wizard page by page, and each step waits for the
 * server before the next call may run. Pages are reached through their fragments, which are found
 * by type once their view exists. The tests check the page index, field errors, SessionStore
 * authorisation, and the activity started when the wizard leaves.
 */
package com.fensavio.app.presentation.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.presentation.fragment.UserDetailsFragment;
import com.fensavio.app.presentation.fragment.VerificationCodeFragment;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.wallet.register.card.CardEntryFragment;
import com.fensavio.app.testing.AppRule;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * The sign-up wizard as the booking screen (or the invite lock) opens it: the details with their checks and the
 * server's e-mail check, the SMS code, the card, the sign-up, and the invitation's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * JUnit creates a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void signUpTakesTheDetailsTheSmsCodeAndACardAndSignsTheUserIn() {
        // false opens an ordinary sign-up rather than one through an invitation.
        RegistrationActivity wizard = open(false);
        fillDetails(wizard, "bea@example.com");
        next(wizard);
        TextView phone = page(wizard, VerificationCodeFragment.class).findViewById(R.id.et_phone_number);
        // The number typed as 07700900456 shows on the code page in international form, with the
        // leading 0 replaced by +44.
        assertEquals("+447700900456", phone.getText().toString());
        // The code the server last sent is typed as it is.
        enterCode(wizard, app.server.getLastSmsCode());
        enterCard(wizard);

        // Authorisation comes only once the card step's request completes, so the test polls for
        // it.
        app.waitUntil(() -> SessionStore.getInstance().isAuthorised());
        assertFalse(TextUtils.isEmpty(SessionStore.getInstance().getSessionToken()));
        // Idling 3500 ms lets the wizard's delayed close happen before isFinishing is checked.
        app.idleFor(3500);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theDetailsPageChecksEachFieldAndTheServerRefusesATakenEmail() {
        // The taken address is added as an existing account before the wizard opens.
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        RegistrationActivity wizard = open(false);
        View details = page(wizard, UserDetailsFragment.class);
        View next = details.findViewById(R.id.btn_next_user_details);
        // All fields start out valid, and each check below breaks one field and then restores it,
        // so every failure is due to that field alone.
        fillDetails(wizard, "bea@example.com");

        // A first name of a single space counts as empty.
        type(details, R.id.et_first_name, " ");
        assertFalse(next.isEnabled());
        type(details, R.id.et_first_name, "Bea");
        // A five-character password is refused, while secret123 with nine characters passes.
        type(details, R.id.et_password, "12345");
        assertFalse(next.isEnabled());
        type(details, R.id.et_password, "secret123");
        // An empty mobile number also disables Next.
        type(details, R.id.et_mobile_number, "");
        assertFalse(next.isEnabled());
        type(details, R.id.et_mobile_number, "07700900456");
        assertTrue(next.isEnabled());

        TextInputLayout email = details.findViewById(R.id.ti_email_address);
        // This address fails the local format check, which sets the field error at once, since it
        // is asserted without waiting.
        type(details, R.id.et_email_address, "bea@example");
        assertEquals(wizard.getString(R.string.invalid_email), String.valueOf(email.getError()));
        assertFalse(next.isEnabled());

        // error "47": an account already has this address
        type(details, R.id.et_email_address, "ann@example.com");
        // The taken-address error comes from the server's e-mail check, so the test polls for it.
        app.waitUntil(() -> "An account with this e-mail address already exists.".equals(String.valueOf(email.getError())));
        assertFalse(next.isEnabled());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndResendSendsANewOne() {
        RegistrationActivity wizard = open(false);
        fillDetails(wizard, "bea@example.com");
        next(wizard);
        View code = page(wizard, VerificationCodeFragment.class);
        TextInputLayout codeLayout = code.findViewById(R.id.ti_verification_code);
        String sent = app.server.getLastSmsCode();
        // The wrong code only has to differ from the one sent: it is 0000, unless that was the
        // real code, in which case it is 1111.
        String wrong = sent.equals("0000") ? "1111" : "0000";

        // Only the first three digits are typed at first.
        type(code, R.id.et_verification_code, wrong.substring(0, 3));
        // Idling 500 ms gives any check time to run, and with three digits no error may appear.
        app.idleFor(500);
        // three digits are not sent
        assertTrue(TextUtils.isEmpty(codeLayout.getError()));
        type(code, R.id.et_verification_code, wrong);
        app.waitUntil(() -> "The verification code is incorrect.".equals(String.valueOf(codeLayout.getError())));
        // Index 1 is the code page, and a refused code keeps the wizard there.
        assertEquals(1, pager(wizard).getCurrentItem());

        // Resend also clears the code field.
        code.findViewById(R.id.but_resend_verification_code).performClick();
        assertEquals("", ((EditText) code.findViewById(R.id.et_verification_code)).getText().toString());
        // a new SMS is a new code (compared as the server's own value: the digits may repeat)
        app.waitUntil(() -> app.server.getLastSmsCode() != sent);
        // The newly sent code is accepted and moves the wizard on.
        enterCode(wizard, app.server.getLastSmsCode());
    }

    @Test
    public void aFailedSignUpShowsTheServersMessageAndResetsTheCodePage() {
        RegistrationActivity wizard = open(false);
        fillDetails(wizard, "bea@example.com");
        next(wizard);
        enterCode(wizard, app.server.getLastSmsCode());
        // someone signs up with the same address meanwhile
        app.server.addAccount("Bea", "Other", "bea@example.com", "secret456", "GB", "7700900999");
        // The clashing account is added after the code step and before the card step, so the
        // sign-up request itself is what the server refuses.
        enterCard(wizard);

        app.waitUntil(() -> AppRule.visibleTexts(wizard).contains("An account with this e-mail address already exists."));
        assertFalse(SessionStore.getInstance().isAuthorised());
        View code = page(wizard, VerificationCodeFragment.class);
        // The creating-account overlay is hidden again and the code field is emptied, so the code
        // page is back at its start while the wizard stays open.
        assertEquals(View.GONE, code.findViewById(R.id.creating_account_view).getVisibility());
        assertEquals("", ((EditText) code.findViewById(R.id.et_verification_code)).getText().toString());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void anInvitationSignUpShowsTheConfirmationThenStartsAgainAtTheSplash() {
        // The server requires invitations, and open also copies the config's policy into
        // SessionStore.
        app.server.setInvitationRequired(true);
        RegistrationActivity wizard = open(true);
        fillDetails(wizard, "bea@example.com");
        next(wizard);
        enterCode(wizard, app.server.getLastSmsCode());
        enterCard(wizard);

        View confirmation = wizard.findViewById(R.id.invitation_confirmation);
        // Frames are drawn on every poll so the confirmation's reveal can advance until the view
        // is visible.
        app.waitUntil(() -> {
            app.drawFrames(wizard, 100);
            return confirmation.getVisibility() == View.VISIBLE;
        });
        // the invitation is not a session yet
        assertFalse(SessionStore.getInstance().isAuthorised());
        // After 5000 ms of idle time the wizard has started the splash.
        app.idleFor(5000);
        List<Intent> started = app.startedActivities();
        // The last started activity is taken, since other activities may have been started earlier
        // in the flow.
        Intent splash = started.get(started.size() - 1);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the splash replace the whole task rather than sit on top
        // of the wizard.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void backGoesToTheDetailsAndFromThereAnInvitationGoesBackToTheSplash() {
        app.server.setInvitationRequired(true);
        RegistrationActivity wizard = open(true);
        fillDetails(wizard, "bea@example.com");
        next(wizard);

        // The first back, from the code page, returns to the details page at index 0 and does not
        // close the wizard.
        wizard.onBackPressed();
        assertEquals(0, pager(wizard).getCurrentItem());
        assertFalse(wizard.isFinishing());
        // A second back, from the details page of an invitation sign-up, finishes the wizard and
        // starts the splash.
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        // Index 0 works here because the splash is the first activity this test starts.
        Intent splash = app.startedActivities().get(0);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSignUpBlockWithoutCheckboxesStillLetsTheDetailsThrough() {
        // A sign-up block parsed from JSON with only a type, so it carries no checkbox list; the
        // test passes if next still reaches the code page.
        RegistrationType noCheckboxes = new Gson().fromJson("{\"type\":\"email\"}", RegistrationType.class);
        RegistrationActivity wizard = open(false, noCheckboxes);
        fillDetails(wizard, "bea@example.com");
        next(wizard);
    }

    private RegistrationActivity open(boolean invitation) {
        // null means the config's own sign-up block is used.
        return open(invitation, null);
    }

    /**
     * Opens the wizard as the booking screen (or, for an invitation, the invite lock) does once the config is in,
     * with the config's sign-up block unless another is given.
     */
    private RegistrationActivity open(boolean invitation, RegistrationType type) {
        // A position is given before the config is loaded for the en_GB locale.
        app.givePosition(51.5033, -0.1196);
        ConfigManager config = ConfigManager.getInstance();
        config.load("en_GB", null);
        app.waitUntil(() -> config.getConfig() != null);
        // The invite-only flag is copied from the loaded config into SessionStore here, before the
        // wizard starts.
        SessionStore.getInstance().setInviteOnly(config.getConfig().getSettings().getInvitationPolicyActive());
        Intent intent = RegistrationActivity.Builder.newBuilder()
                .setUserLocale(config.getConfigId())
                .setRegistrationType(type != null ? type : config.getConfig().getRegistrationType())
                .setInvitationRegistration(invitation)
                .setShowTippingWidget(false)
                .build(app.app());
        // setup runs create through resume, so the pager and its first fragment exist when this
        // returns.
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private void fillDetails(RegistrationActivity wizard, String email) {
        View details = page(wizard, UserDetailsFragment.class);
        type(details, R.id.et_first_name, "Bea");
        type(details, R.id.et_last_name, "Cole");
        type(details, R.id.et_email_address, email);
        type(details, R.id.et_mobile_number, "07700900456");
        type(details, R.id.et_password, "secret123");
        View next = details.findViewById(R.id.btn_next_user_details);
        // Next waits for the server's e-mail check
        app.waitUntil(next::isEnabled);
    }

    /** Next on the details page: the SMS is sent and the code page comes. */
    private void next(RegistrationActivity wizard) {
        page(wizard, UserDetailsFragment.class).findViewById(R.id.btn_next_user_details).performClick();
        // Both conditions matter: the SMS code must exist and the pager must be on page 1, so
        // callers can read getLastSmsCode straight away.
        app.waitUntil(() -> app.server.getLastSmsCode() != null && pager(wizard).getCurrentItem() == 1);
    }

    private void enterCode(RegistrationActivity wizard, String code) {
        type(page(wizard, VerificationCodeFragment.class), R.id.et_verification_code, code);
        // A full code is checked with no button press, and page 2, the card page, follows once it
        // is accepted.
        app.waitUntil(() -> pager(wizard).getCurrentItem() == 2);
    }

    private void enterCard(RegistrationActivity wizard) {
        View card = page(wizard, CardEntryFragment.class);
        type(card, R.id.et_card_number, "4242424242424242");
        type(card, R.id.et_expiry_month, "12");
        // The expiry year is three years past the current one, so the card is in date whenever
        // this runs; in year Y it is Y + 3.
        type(card, R.id.et_expiry_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3));
        type(card, R.id.et_card_cvv, "123");
        View submit = card.findViewById(R.id.btn_next_payment_details);
        // Submit becomes enabled only once the card fields pass, so the test polls for it before
        // clicking.
        app.waitUntil(submit::isEnabled);
        submit.performClick();
    }

    private static ViewPager pager(RegistrationActivity wizard) {
        return wizard.findViewById(R.id.registration_view_pager);
    }

    private View page(RegistrationActivity wizard, Class<? extends Fragment> type) {
        // Pager fragments may not exist yet or may not have a view, so page waits until one of the
        // given type has one.
        app.waitUntil(() -> find(wizard, type) != null);
        return find(wizard, type).getView();
    }

    private static Fragment find(RegistrationActivity wizard, Class<? extends Fragment> type) {
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses, and the first fragment of the type that has a
            // view is taken.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static void type(View page, int id, String text) {
        EditText field = page.findViewById(id);
        // The field gets focus before its text is set, as when a person types into it.
        field.requestFocus();
        field.setText(text);
    }
}
