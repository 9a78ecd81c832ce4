/*
 * Pager adapter for a three-step booking flow: user details, then a verification code, then card
 * entry. The booking reference and registration details go only to the first page, and
 * showPaymentSetup only to the third. Pages are built on demand in getItem as the pager asks for
 * each position.
 */
package com.fensavio.app.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.presentation.fragment.BaseEventFragment;
import com.fensavio.app.presentation.fragment.UserDetailsFragment;
import com.fensavio.app.presentation.fragment.VerificationCodeFragment;
import com.fensavio.app.presentation.wallet.register.card.CardEntryFragment;

public class BookingPagerAdapter extends FragmentStatePagerAdapter {

    private final String bookingReference;
    private final RegistrationType bookingDetails;
    private final Boolean showPaymentSetup;

    public BookingPagerAdapter(FragmentManager fm, String bookingReference,
                               RegistrationType bookingDetails, Boolean showPaymentSetup) {
        super(fm);
        this.bookingReference = bookingReference;
        this.bookingDetails = bookingDetails;
        this.showPaymentSetup = showPaymentSetup;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases getItem handles, since the pager asks for
        // positions 0 to getCount() - 1.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Declared as BaseEventFragment because all three pages share that base type. Only
        // positions 0 to 2 build a page.
        BaseEventFragment fragment = null;
        switch (position) {
            case 0:
                fragment = UserDetailsFragment.newInstance(bookingReference, bookingDetails);
                break;
            case 1:
                fragment = VerificationCodeFragment.newInstance();
                break;
            case 2:
                // The first argument is always true here. The second comes from the flag given at
                // construction.
                fragment = CardEntryFragment.newInstance(true, showPaymentSetup.booleanValue());
                break;
            default:
                break;
        }
        return fragment;
    }
}
