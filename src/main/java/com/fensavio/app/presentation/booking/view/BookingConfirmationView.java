/*
 * Confirmation sheet for a ride booking that shows the chosen supplier and vehicle, ETA, price,
 * payment card, flight number, promo and tip, and forwards taps to a BookingActions listener.
 * setBooking stores the pickup, dropoff, booking type, car, card and tip, then bindBooking runs
 * the bind helpers. setSelectedCard rebinds only the card, and updateCarDetails rebinds only price
 * and ETA from a fresh quote list. setPromoOptions only stores flags, so it must come before
 * setBooking for them to apply. The confirm button's enabled state is recomputed from the card and
 * flight-number state through isConfirmEnabled, and its success animation ends in onSuccess, which
 * reports the confirmed trip.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.FareKind;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.view.BookingButtonView;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.DateUtils;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.fensavio.app.util.StringUtils;
import com.fensavio.app.format.CurrencyFormat;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookingConfirmationView extends RelativeLayout implements View
        .OnClickListener, BookingButtonView.SuccessAnimationListener {

    private ImageView vendorLogo;
    private TextView vendorName;
    private TextView vehicleType;
    private TextView eta;
    private LinearLayout etaContainer;
    private View etaPriceDivider;
    private LinearLayout creditCardContainer;
    private LinearLayout noCreditCardContainer;
    private TextView addCreditCardText;
    private ImageView cardTypeImage;
    private TextView cardLast4;
    private TextView cardExpiry;
    private TextView changeCreditCardText;
    private ProgressBar cardProgressBar;
    private TextView termsText;
    private TextView termsLink;
    private TextView cancellationPolicyLink;
    private BookingButtonView confirmButton;
    private TextView meteredFareWarning;
    private LinearLayout flightNumberContainer;
    private TextView flightNumberText;
    private ImageView cancelButton;
    private TextView additionalChargesText;
    private BookingPriceView priceView;
    private PromoDiscountView promoDiscountView;
    private TextView bookingFeeText;
    private TextView userDefinedTipText;

    private Location pickupLocation;
    private Location dropoffLocation;
    private String bookingType;
    private CarDetails carDetails;
    private CardDetails selectedCard;
    private BookingActions actions;
    /**
     * Set by bindCardExpiry from the selected card's expiry; while it is true, setVisibility does
     * not recompute the confirm button's enabled state.
     */
    private boolean cardExpired;
    /**
     * True once bindFare sees an airport pickup, and then isConfirmEnabled also requires a valid
     * flight number; cleared only by reset.
     */
    private boolean requiresFlightNumber;
    /**
     * Set by setFlightNumberState: true for any non-empty flight number, false while the prompt is
     * shown.
     */
    private boolean flightNumberValid;
    /**
     * Promo options from setPromoOptions; bindPrice reads the animation flag and bindPromo reads
     * the discount flag and the code.
     */
    private boolean showEstimateAnimation;
    private boolean showPromoDiscount;
    private String promoCode;
    /**
     * User-chosen tip from setBooking, shown by bindTip only when the supplier has no default tip.
     */
    private String tipPercentage;

    public BookingConfirmationView(Context context) {
        super(context);
        initViews(context);
    }

    public BookingConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookingConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this, so all view fields are set before any setter runs; listeners
     * are attached only after the lookups because setClickListeners uses those fields.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_booking_confirmation, this);

        vendorLogo = (ImageView) findViewById(R.id.iv_vehicle_vendor_logo);
        vendorName = (TextView) findViewById(R.id.tv_vehicle_vendor_name);
        vehicleType = (TextView) findViewById(R.id.tv_vehicle_type);
        eta = (TextView) findViewById(R.id.tv_eta);
        etaContainer = (LinearLayout) findViewById(R.id.eta_container);
        etaPriceDivider = findViewById(R.id.eta_price_divider);
        creditCardContainer = (LinearLayout) findViewById(R.id.credit_card_container);
        noCreditCardContainer = (LinearLayout) findViewById(R.id.no_credit_card_container);
        addCreditCardText = (TextView) findViewById(R.id.tv_add_credit_card);
        cardTypeImage = (ImageView) findViewById(R.id.img_card_type);
        cardLast4 = (TextView) findViewById(R.id.tv_card_last_4);
        cardExpiry = (TextView) findViewById(R.id.tv_card_expiry);
        changeCreditCardText = (TextView) findViewById(R.id.tv_change_credit_card);
        cardProgressBar = (ProgressBar) findViewById(R.id.card_progressbar);
        termsText = (TextView) findViewById(R.id.tv_terms);
        termsLink = (TextView) findViewById(R.id.tv_terms_and_conditions_link);
        cancellationPolicyLink = (TextView) findViewById(R.id.tv_cancellation_policy_link);
        confirmButton = (BookingButtonView) findViewById(R.id.btn_confirm);
        meteredFareWarning = (TextView) findViewById(R.id.metered_fare_warning);
        flightNumberContainer = (LinearLayout) findViewById(R.id.flight_number_container);
        flightNumberText = (TextView) findViewById(R.id.tv_flight_number);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        additionalChargesText = (TextView) findViewById(R.id.tv_additional_charges);
        priceView = (BookingPriceView) findViewById(R.id.booking_price_view);
        promoDiscountView = (PromoDiscountView) findViewById(R.id.promo_discount_view);
        bookingFeeText = (TextView) findViewById(R.id.tv_booking_fee);
        userDefinedTipText = (TextView) findViewById(R.id.tv_user_defined_tip);

        setClickListeners();
    }

    /**
     * Only stores the values; they take effect at the next bindPrice or bindPromo, which
     * setBooking runs (both) and updateCarDetails runs (price only).
     */
    public void setPromoOptions(boolean showEstimateAnimation, boolean showPromoDiscount, String promoCode) {
        this.showEstimateAnimation = showEstimateAnimation;
        this.showPromoDiscount = showPromoDiscount;
        this.promoCode = promoCode;
    }

    private void setClickListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addCreditCardText.setOnClickListener(this);
        changeCreditCardText.setOnClickListener(this);
        flightNumberText.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        cancellationPolicyLink.setOnClickListener(this);
        priceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until setActions supplies a listener; each registered view is matched
        // against its field and mapped to one callback.
        if (actions != null) {
            if (v.equals(confirmButton)) {
                actions.confirmBooking(carDetails, selectedCard);
            } else if (v.equals(addCreditCardText)) {
                actions.openRegisterCard();
            } else if (v.equals(changeCreditCardText)) {
                actions.onChangeCardClicked();
            } else if (v.equals(cancelButton)) {
                actions.onCancelClicked();
            } else if (v.equals(flightNumberText)) {
                actions.onFlightNumberClicked();
            } else if (v.equals(termsLink) || v.equals(cancellationPolicyLink)) {
                actions.onTermsClicked(carDetails);
            } else if (v.equals(priceView)) {
                actions.onFareInfoClicked(carDetails.getFareKind());
            }
        }
    }

    private void bindBooking() {
        // If the pickup location is an airport, the booking requires flight details
        if (pickupLocation.isAirport()) {
            String flightNumber = pickupLocation.getFlightNumber();
            if (!TextUtils.isEmpty(flightNumber)) {
                setFlightNumber(flightNumber);
            }

            // The flight number row is offered for airport pickups except AIRPORT_US; a flight
            // number stored on the pickup is still applied above for any airport pickup, which
            // also sets flightNumberValid.
            if (pickupLocation.getLocationType() != LocationType.AIRPORT_US) {
                flightNumberContainer.setVisibility(View.VISIBLE);
            } else {
                flightNumberContainer.setVisibility(View.GONE);
            }
        } else {
            flightNumberContainer.setVisibility(View.GONE);
        }

        // Order matters: bindFare sets requiresFlightNumber before bindCard calls
        // isConfirmEnabled, so the button state already accounts for the airport rule.
        bindFare();
        bindCard();
        bindPromo();
        bindTip();
        bindEta();
    }

    private void bindFare() {
        // requiresFlightNumber is set for every airport pickup, whatever the flight row's
        // visibility, and the button is recomputed at once.
        if (pickupLocation.isAirport()) {
            requiresFlightNumber = true;
            confirmButton.setEnabled(isConfirmEnabled());
        }

        // 32 dp converted to pixels and used for both width and height, so the logo is square
        // before the rounded-corner transform.
        int imageSize = DensityUtils.dpToPx(32.0F);

        Picasso.with(getContext())
                .load(carDetails.getSupplierImageUrl())
                .resize(imageSize, imageSize)
                .transform(new RoundedCornersTransform(12))
                .into(vendorLogo);
        vendorName.setText(carDetails.getSupplierName());
        vehicleType.setText(carDetails.getType());

        // Without a dropoff no fare is bound and the whole price pane is hidden; reset makes it
        // visible again.
        if (dropoffLocation != null) {
            bindPrice();
        } else {
            priceView.setVisibility(GONE);
        }

        String terms = getResources().getString(R.string.booking_terms);
        termsText.setText(String.format(terms, carDetails.getSupplierName()));

        // The button is tagged with the vehicle type, and this view is registered to hear the end
        // of its success animation, which drives onSuccess.
        confirmButton.setType(carDetails.getType());
        confirmButton.setOnSuccessAnimationCompleteListener(this);
    }

    private void bindEta() {
        // The ETA string is parsed as an integer that both picks the plural form and fills the
        // text; for example "3" gives quantity 3 for R.plurals.label_eta. An empty ETA leaves the
        // previous text in place.
        if (!TextUtils.isEmpty(carDetails.getEta())) {
            eta.setText(getResources().getQuantityString(R.plurals.label_eta, Integer.valueOf
                    (carDetails.getEta()), Integer.valueOf(carDetails.getEta())));
        }

        // The ETA is not displayed when the pickup is scheduled for a later time
        if (!TextUtils.isEmpty(bookingType) && bookingType.equals("future")) {
            // The ETA block and its divider are hidden together for a "future" booking and shown
            // together otherwise.
            etaContainer.setVisibility(GONE);
            etaPriceDivider.setVisibility(GONE);
        } else {
            etaContainer.setVisibility(View.VISIBLE);
            etaPriceDivider.setVisibility(View.VISIBLE);
        }
    }

    private void bindPrice() {
        // A fare is shown only when both currency and fare are present: the fare string is parsed
        // to a double and formatted for the currency, the spinner is hidden, and price and fare
        // type are shown. Otherwise price and type are hidden and the spinner is shown, which also
        // clears old prices in BookingPriceView.
        if (!TextUtils.isEmpty(carDetails.getCurrency()) && carDetails.getFare() != null) {
            double price = Double.parseDouble(carDetails.getFare());
            String formattedPrice = CurrencyFormat.formatAmount(carDetails.getCurrency(), price);
            priceView.setPriceProgressBarVisibility(false);
            priceView.setEstimatedFarePrice(formattedPrice);
            priceView.setFareType(carDetails.getFareType());

            // The promo fare replaces the estimate through a 500 ms delayed animation;
            // BookingPriceView runs it only once until its prices are reset, so repeated
            // updateCarDetails calls do not restart it.
            if (carDetails.getFareAfterPromo() != null && showEstimateAnimation) {
                double promoPrice = Double.parseDouble(carDetails.getFareAfterPromo());
                formattedPrice = CurrencyFormat.formatAmount(carDetails.getCurrency(), promoPrice);
                priceView.startPromoPriceAnimation(formattedPrice, 500L);
            }
        } else {
            priceView.setEstimatedFareVisibility(false);
            priceView.setFareTypeVisibility(false);
            priceView.setPriceProgressBarVisibility(true);
        }

        // These run whether or not a fare was available, so the fare-kind labels and the booking
        // fee stay current while the price is loading.
        bindFareTypeInfo();
        bindFareTypeColour();
        bindBookingFee();
    }

    private void bindCard() {
        // With no card the sheet switches to the add-card state and confirm is disabled.
        if (selectedCard == null) {
            showNoCard();
        } else {
            // StringUtils.padLeft builds a mask prefix from a single space to width 5 with "*",
            // and the last four digits are appended to it.
            String last4 = StringUtils.padLeft(" " /*Adding Space*/, 5, "*");
            last4 = last4 + selectedCard.getLastFourDigits();
            // Runs before the card views are shown, so cardExpired and the last-four colour are
            // already set.
            bindCardExpiry();
            cardTypeImage.setImageResource(CardBrandIcons.getCardIcon(selectedCard.getBrand()));
            cardLast4.setText(last4);

            noCreditCardContainer.setVisibility(GONE);
            addCreditCardText.setVisibility(GONE);
            cardProgressBar.setVisibility(GONE);
            creditCardContainer.setVisibility(VISIBLE);
            cardTypeImage.setVisibility(VISIBLE);
            cardLast4.setVisibility(VISIBLE);
            cardExpiry.setVisibility(VISIBLE);
            changeCreditCardText.setVisibility(VISIBLE);
            // Recomputed now that a card is present; for an airport pickup a valid flight number
            // is still needed as well.
            confirmButton.setEnabled(isConfirmEnabled());
        }
    }

    private void bindTip() {
        // A value is shown only when the supplier has no default tip and supports user tipping.
        // With a user tip such as "15", that value is shown; with no user tip, 0 is shown. In
        // every other case the text is hidden as INVISIBLE, which keeps its layout space.
        if (TextUtils.isEmpty(carDetails.getDefaultTipPercentage()) && !TextUtils.isEmpty
                (tipPercentage) && carDetails.getSupportsUserTipping()) {
            userDefinedTipText.setText(getResources().getString(R.string.tip_percentage, tipPercentage));
            userDefinedTipText.setVisibility(VISIBLE);
        } else if (TextUtils.isEmpty(carDetails.getDefaultTipPercentage()) && carDetails
                .getSupportsUserTipping()) {
            userDefinedTipText.setText(getResources().getString(R.string.tip_percentage, 0));
            userDefinedTipText.setVisibility(VISIBLE);
        } else {
            userDefinedTipText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Updates only the shown text, not tipPercentage or visibility, so a later setBooking uses its
     * own tip argument. Ignored before a car is bound, when the supplier sets a default tip, or
     * for an empty value.
     */
    public void setTipPercentage(String percentage) {
        if (carDetails != null && TextUtils.isEmpty(carDetails.getDefaultTipPercentage()) && !TextUtils.isEmpty(percentage)) {
            userDefinedTipText.setText(getResources().getString(R.string.tip_percentage, percentage));
        }
    }

    private void bindPromo() {
        // The discount row needs both a promo on the car and the showPromoDiscount flag; the
        // entered promoCode is passed along with the promo.
        if (carDetails.getPromo() != null && showPromoDiscount) {
            promoDiscountView.setPromotion(carDetails.getPromo(), promoCode);
            promoDiscountView.setVisibility(VISIBLE);
        } else {
            promoDiscountView.setVisibility(GONE);
        }
    }

    private void bindCardExpiry() {
        // The month is left-padded to two characters with "0" and joined to the year with "/", and
        // DateUtils.isExpired checks that string.
        String expiry = StringUtils.padLeft(selectedCard.getExpiryMonth(), 2, "0");
        expiry = expiry + "/" + selectedCard.getExpiryYear();

        cardExpired = DateUtils.isExpired(expiry);
        // An expired card shows the expired label instead of a date and its last four digits in
        // the action colour. Otherwise the primary colour is restored, since the view is reused
        // across cards.
        if (cardExpired) {
            expiry = getResources().getString(R.string.expired);
            cardLast4.setTextColor(ContextCompat.getColor(getContext(), R.color.text_action));
        } else {
            cardLast4.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        }

        cardExpiry.setText(expiry);
    }

    private void bindFareTypeInfo() {
        // The info icon and the additional-charges note appear only for BASE fares; METERED and
        // FIXED hide both, and any other FareKind leaves them as they were.
        switch (carDetails.getFareKind()) {
            case METERED:
            case FIXED:
                priceView.setFareTypeInfoVisibility(false);
                additionalChargesText.setVisibility(View.GONE);
                break;
            case BASE:
                priceView.setFareTypeInfoVisibility(true);
                additionalChargesText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindFareTypeColour() {
        // METERED fares get the estimated-fare colour and a warning naming the supplier; BASE and
        // FIXED use the alternative colour and hide the warning.
        switch (carDetails.getFareKind()) {
            case METERED:
                priceView.setFareTypeColour(R.color.estimated_fare);
                meteredFareWarning.setText(getResources().getString(R.string.metered_fare, carDetails.getSupplierName()));
                meteredFareWarning.setVisibility(View.VISIBLE);
                break;
            case BASE:
            case FIXED:
                priceView.setFareTypeColour(R.color.text_alternative);
                meteredFareWarning.setVisibility(View.GONE);
                break;
        }
    }

    private void bindBookingFee() {
        // The booking fee line is shown only when the car carries a non-empty fee, which fills the
        // booking_fee string.
        if (!TextUtils.isEmpty(carDetails.getBookingFee())) {
            bookingFeeText.setText(getResources().getString(R.string.booking_fee,
                    carDetails.getBookingFee()));
            bookingFeeText.setVisibility(View.VISIBLE);
        } else {
            bookingFeeText.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the bound car in a fresh list by both type and supplier name and rebinds only price
     * and ETA from the match. Nothing happens before a car is bound or when no entry matches. The
     * loop does not stop at a match, so with duplicates the last match stays bound.
     */
    public void updateCarDetails(List<CarDetails> carDetails) {
        if (this.carDetails != null) {
            for (CarDetails carDetail : carDetails) {
                if (TextUtils.equals(carDetail.getType(), this.carDetails.getType()) &&
                        TextUtils.equals(carDetail.getSupplierName(), this.carDetails
                                .getSupplierName())) {
                    this.carDetails = carDetail;
                    bindPrice();
                    bindEta();
                }
            }
        }
    }

    /**
     * Public so callers can force the add-card state; confirm is disabled directly here, without
     * consulting isConfirmEnabled.
     */
    public void showNoCard() {
        creditCardContainer.setVisibility(GONE);
        cardTypeImage.setVisibility(GONE);
        cardLast4.setVisibility(GONE);
        cardExpiry.setVisibility(GONE);
        changeCreditCardText.setVisibility(GONE);
        cardProgressBar.setVisibility(GONE);

        noCreditCardContainer.setVisibility(VISIBLE);
        addCreditCardText.setVisibility(VISIBLE);
        confirmButton.setEnabled(false);
    }

    public void setFlightNumber(String flightNumber) {
        // A non-empty number is shown with a tick in the primary colour and counts as valid. Null
        // or empty shows the enter-flight-number prompt in the action colour with no icon and
        // counts as invalid. The button is recomputed in both cases.
        if (!TextUtils.isEmpty(flightNumber)) {
            setFlightNumberState(flightNumber, R.drawable.ic_tick, R.color.text_primary, true);
        } else {
            String text = getResources().getString(R.string.enter_flight_number);
            setFlightNumberState(text, 0, R.color.text_action, false);
        }

        confirmButton.setEnabled(isConfirmEnabled());
    }

    private void setFlightNumberState(String text, int drawableRes, int colorRes, boolean
            validity) {
        flightNumberText.setText(text);
        // A resource id of 0 clears the right-hand drawable.
        flightNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        flightNumberText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        flightNumberValid = validity;
    }

    public void setConfirmBookingButtonLoading(boolean inProgress) {
        confirmButton.setLoading(inProgress);
    }

    /**
     * Starts the confirm button's success animation; when it completes, the button calls
     * onSuccess, registered in bindFare.
     */
    public void setTripDetails(TripDetails tripDetails) {
        confirmButton.showSuccessAnimation(tripDetails);
    }

    // Setters ----------------------------------------------

    public void setActions(BookingActions bookingActions) {
        actions = bookingActions;
    }

    public void setSelectedCard(CardDetails selectedCard) {
        this.selectedCard = selectedCard;
        bindCard();
    }

    /**
     * Replaces all booking state at once and rebinds everything; call setPromoOptions first, and
     * setActions before the user can tap.
     */
    public void setBooking(Location pickup, Location dropoff, String bookingType,
                           CarDetails carDetails, CardDetails selectedCard, String userDefinedTip) {
        this.pickupLocation = pickup;
        this.dropoffLocation = dropoff;
        this.bookingType = bookingType;
        this.carDetails = carDetails;
        this.selectedCard = selectedCard;
        this.tipPercentage = userDefinedTip;

        bindBooking();
    }

    /**
     * Clears the booking state and restores the default visibility of the ETA, price and promo
     * views, while promo options, tipPercentage and cardExpired are kept. The final
     * setFlightNumber(null) puts back the prompt and, with selectedCard now null, leaves confirm
     * disabled.
     */
    public void reset() {
        pickupLocation = null;
        dropoffLocation = null;
        bookingType = null;
        carDetails = null;
        selectedCard = null;
        requiresFlightNumber = false;
        flightNumberValid = false;

        confirmButton.resetState();
        etaContainer.setVisibility(VISIBLE);
        priceView.setVisibility(VISIBLE);
        promoDiscountView.setVisibility(GONE);
        priceView.resetPrices();

        setFlightNumber(null);
    }

    // Getters ----------------------------------------------

    public CardDetails getSelectedCard() {
        return selectedCard;
    }

    /**
     * Called by the confirm button once its success animation finishes; forwarded only if a
     * listener is set.
     */
    @Override
    public void onSuccess(TripDetails tripDetails) {
        if (actions != null) {
            actions.onTripConfirmed(tripDetails);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // On becoming visible, the button type is refreshed from carDetails, so a car must be
        // bound first. The enabled state is recomputed only when the last bound card was not
        // expired; otherwise it is left as it is.
        if (visibility == VISIBLE) {
            confirmButton.setType(carDetails.getType());
            if (!cardExpired) {
                confirmButton.setEnabled(isConfirmEnabled());
            }
        }
    }

    /**
     * A card is always needed, and once an airport pickup has been bound a valid flight number is
     * needed too.
     */
    private boolean isConfirmEnabled() {
        if (requiresFlightNumber) {
            return flightNumberValid && selectedCard != null;
        }

        return selectedCard != null;
    }

    // BookingActions

    public interface BookingActions {

        /**
         * Receives the car and card that are bound at the moment of the tap.
         */
        void confirmBooking(CarDetails selectedCar, CardDetails selectedCard);

        void openRegisterCard();

        void onChangeCardClicked();

        void onFlightNumberClicked();

        void onTermsClicked(CarDetails carDetails);

        void onCancelClicked();

        void onTripConfirmed(TripDetails tripDetails);

        /**
         * Receives the fare kind of the bound car when the price pane is tapped.
         */
        void onFareInfoClicked(FareKind fareKind);
    }

}
