package com.fensavio.app.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the sign-up, verification and profile forms check their fields by. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void anEmailAddressNeedsAUserAndADomain() {
        assertTrue(new EmailValidator("ann.lee@example.co.uk").validate());
        assertTrue(new EmailValidator(" ann@example.com ").validate());
        assertFalse(new EmailValidator("ann@").validate());
        assertFalse(new EmailValidator("ann.example.com").validate());
        assertFalse(new EmailValidator(null).validate());
    }

    @Test
    public void theSmsCodeIsExactlyFourDigits() {
        assertTrue(new FourDigitValidator("0427").validate());
        assertFalse(new FourDigitValidator("427").validate());
        assertFalse(new FourDigitValidator("04271").validate());
        assertFalse(new FourDigitValidator("04a7").validate());
        assertFalse(new FourDigitValidator(null).validate());
    }

    @Test
    public void aPasswordHasAtLeastSixCharacters() {
        assertTrue(new MinLengthValidator("secret").validate());
        assertFalse(new MinLengthValidator("short").validate());
        assertFalse(new MinLengthValidator(null).validate());
    }

    @Test
    public void aNameMustHoldMoreThanWhiteSpace() {
        assertTrue(new NotEmptyValidator(" Ann ").validate());
        assertFalse(new NotEmptyValidator("   ").validate());
        assertFalse(new NotEmptyValidator(null).validate());
    }

    @Test
    public void aMobileNumberIsDialable() {
        assertTrue(new PhoneValidator("07700900123").validate());
        assertTrue(new PhoneValidator("+447700900123").validate());
        assertFalse(new PhoneValidator("call me").validate());
        assertFalse(new PhoneValidator("").validate());
    }
}
