/*
 * Runs the main booking screen: a map with a centre pin, an address picker for pickup, dropoff and
 * pickup time, a sliding supplier list, a date-time picker, a confirmation panel and a navigation
 * drawer. Taps and view events arrive through the listener interfaces and go to a
 * BookingPresenter. Its SupplierManager holds the pickup, dropoff, pickup time and booking type
 * that most methods here read back. The presenter answers through the BookingView methods, which
 * update the views. Address, flight-number and card screens are opened for a result with request
 * codes 100, 101, 103, 747, 200 and 201, and onActivityResult feeds their answers back through
 * setPickupLocation and setDropOffLocation.
 */
package com.fensavio.app.presentation.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.SupplierManager;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.model.data.domain.AdditionalCarDetails;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.FareKind;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.BookingLocations;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.authentication.AuthenticationActivity;
import com.fensavio.app.presentation.booking.flightnumber.FlightNumberDialog;
import com.fensavio.app.presentation.booking.view.AddressPickerView;
import com.fensavio.app.presentation.booking.view.BaseFareView;
import com.fensavio.app.presentation.booking.view.BookingConfirmationView;
import com.fensavio.app.presentation.booking.view.BookingDrawerLayout;
import com.fensavio.app.presentation.booking.view.PreBookingConfirmationDialogView;
import com.fensavio.app.presentation.booking.view.SupplierListView;
import com.fensavio.app.presentation.booking.view.date.DateTimePickerView;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.cancellation.CancellationPolicyActivity;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.view.CollapsiblePanelView;
import com.fensavio.app.presentation.flightnumber.FlightNumberActivity;
import com.fensavio.app.presentation.fragment.BookingMapFragment;
import com.fensavio.app.presentation.help.HelpActivity;
import com.fensavio.app.presentation.profile.UserProfileActivity;
import com.fensavio.app.presentation.promo.add.AddPromoCodeActivity;
import com.fensavio.app.presentation.promo.share.SharePromoCodeActivity;
import com.fensavio.app.presentation.registration.RegistrationActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.presentation.view.vehicleclass.VehicleClass;
import com.fensavio.app.presentation.wallet.UserWalletActivity;
import com.fensavio.app.presentation.wallet.register.RegisterCardActivity;
import com.fensavio.app.util.KeyboardUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BookingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener, BookingView, FlightNumberDialog.Callback,
    AddressPickerView.Listener, BookingConfirmationView.BookingActions, SupplierListView.SupplierActions,
    DateTimePickerView.DateTimePickerActions, CollapsiblePanelView.PanelStateListener, BookingMapFragment.PickupListener {

  private static final String TAG = BookingActivity.class.getSimpleName();

  /**
   * Mixpanel tweaks: each has the given default, Mixpanel can override it remotely, and get()
   * reads the current value. The airport flag goes to the pickup address search and the base-fare
   * flag gates onFareInfoClicked. The two quoted-price flags and the promo text go to the
   * confirmation view in initViews, and the header flag sets the address field subtitles. The
   * promo text is a format string with two positional arguments.
   */
  private static final Tweak<Boolean> airportsUsStandbyFlow = MixpanelAPI.booleanTweak("flag.airports.us_standby_flow", true);
  private static final Tweak<Boolean> requestRideBaseFare = MixpanelAPI.booleanTweak("flag.request_ride.base_fare", true);
  private static final Tweak<Boolean> quotedPriceShowDiscount = MixpanelAPI.booleanTweak("flag.quotedprice.showdiscount", true);
  private static final Tweak<Boolean> quotedPriceWhatPromo = MixpanelAPI.booleanTweak("flag.quotedprice.whatpromo", true);
  private static final Tweak<Boolean> addressFieldHeaders = MixpanelAPI.booleanTweak("flag.address_field_headers", true);
  private static final Tweak<String> promoCallToActionText = MixpanelAPI.stringTweak("tweak.promocalltoaction.requestcab", "Promo code %1$s will apply (%2$s off)");

  /**
   * Fallback handed to the map in onResume when no location came in the extras; its coordinates
   * are Location's defaults.
   */
  private static final Location emptyLocation = new Location("");

  private RelativeLayout rootLayout;
  private BookingDrawerLayout drawerLayout;
  private BookingMapFragment mapFragment;
  private AddressPickerView addressPicker;
  private CollapsiblePanelView slidingPanel;
  private SupplierListView supplierListView;
  private ImageView pinImage;
  private FrameLayout fullScreenContainer;
  private DateTimePickerView dateTimePicker;
  private BookingConfirmationView confirmationView;
  private ImageButton locateMeButton;
  private View mapLockView;

  private Menu menu;

  private LinearLayout bookingsContainer;
  private LinearLayout authorisationContainer;
  private LinearLayout shareContainer;

  private TextView shareCodeText;
  private TextView signUpText;
  private TextView signInText;
  private TextView aboutText;
  private TextView promosText;

  private Animation showDatePickerAnimation;
  private Animation hideDatePickerAnimation;

  /**
   * Lets the no-cars and local-suppliers alerts show only once. showCarTypes clears it, so the
   * alert can appear again after cars have been found.
   */
  private boolean noCarsAlertShown = false;

  private NavigationView navigationView;

  /**
   * Set from the "user::location" extra in injectDependencies; onResume replaces null with
   * emptyLocation before passing it to the map.
   */
  private Location userLocation;
  /**
   * Locations from the "user::trip::basics" extra. onResume applies them once and then clears this
   * field, so a later resume does not overwrite choices the user made since.
   */
  private BookingLocations pendingLocations;
  /**
   * Kept so onPause can dismiss the dialog if the activity leaves the screen while it is open.
   */
  private FlightNumberDialog flightNumberDialog;

  /**
   * Builds the presenter through createBookingPresenter, which also attaches this activity as its
   * view.
   */
  @Override
  protected BasePresenter createPresenter() {
    return createBookingPresenter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar(true, ToolbarStyle.PARENT);
  }

  /**
   * Leaves the screen without an open drawer or flight-number dialog. After dismissing the dialog,
   * the keyboard it raised is toggled away as well.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    }

    if (flightNumberDialog != null) {
      flightNumberDialog.dismiss();
      KeyboardUtils.toggleKeyboard(this);
    }
  }

  /**
   * Makes sure a presenter exists and is attached before any view is refreshed. When none exists,
   * one is created and sent the stored user position as the camera target. Otherwise the existing
   * one is reattached, and the result of refreshIfNeeded sets the clear-destination control.
   * super.onResume runs last, after this screen's state is in place.
   */
  @Override
  protected void onResume() {
    BookingPresenter presenter = (BookingPresenter) getPresenter();
    if (presenter == null) {
      createBookingPresenter();
      ((BookingPresenter) getPresenter()).onCameraTargetChanged(userLocation.getLatitude(), userLocation.getLongitude());
    } else {
      presenter.attachView(this);
      addressPicker.updateClearDestination(presenter.refreshIfNeeded());
    }

    // Guarantees the map never receives a null user location.
    if (userLocation == null) {
      userLocation = emptyLocation;
    }
    mapFragment.setUserLocation(userLocation);

    // Runs after the presenter is attached, because setPickupLocation and setDropOffLocation read
    // and write through it.
    applyLocations(pendingLocations);
    pendingLocations = null;

    // Restores the normal toolbar and help icons unless the presenter records a blocked account.
    if (!((BookingPresenter) getPresenter()).isAccountBlocked()) {
      onAccountReset();
    }

    super.onResume();
  }

  /**
   * Frees the date-time picker's resources and detaches the view, so the presenter keeps no
   * reference to a destroyed activity.
   */
  @Override
  protected void onDestroy() {
    if (dateTimePicker != null) {
      dateTimePicker.release();
    }
    if (getPresenter() != null) {
      ((BookingPresenter) getPresenter()).detachView();
    }
    super.onDestroy();
  }

  /**
   * Looks up every view the listeners and view callbacks use, applies the tweak values and loads
   * the shared show and hide animations. The drawer starts locked closed: it opens from the
   * toolbar icon, and an edge swipe does not open it.
   */
  @Override
  protected void initViews() {
    rootLayout = findViewById(R.id.main_root);
    drawerLayout = findViewById(R.id.navigation_drawer);
    navigationView = findViewById(R.id.navigation_view);
    authorisationContainer = findViewById(R.id.navigation_authorisation_container);
    shareContainer = findViewById(R.id.ll_share_container);
    shareCodeText = findViewById(R.id.tv_share_code);
    signUpText = findViewById(R.id.tv_sign_up);
    promosText = findViewById(R.id.tv_promos);
    signInText = findViewById(R.id.tv_sign_in);
    aboutText = findViewById(R.id.tv_about);
    slidingPanel = findViewById(R.id.sliding_up_pane);
    supplierListView = findViewById(R.id.supplier_view);
    pinImage = findViewById(R.id.iv_pin);
    fullScreenContainer = findViewById(R.id.full_screen_container);
    dateTimePicker = findViewById(R.id.dtp_picker);
    confirmationView = findViewById(R.id.bcv_confirm_booking);
    // The tweak values are read once, when the views are set up.
    confirmationView.setPromoOptions(quotedPriceShowDiscount.get(), quotedPriceWhatPromo.get(), promoCallToActionText.get());
    locateMeButton = findViewById(R.id.ib_locate_me);
    mapLockView = findViewById(R.id.map_lock_view);

    menu = navigationView.getMenu();

    bookingsContainer = findViewById(R.id.ll_bookings);
    TextView tvBookings = findViewById(R.id.tv_bookings);
    tvBookings.setVisibility(View.VISIBLE);

    mapFragment = (BookingMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
    addressPicker = findViewById(R.id.view_address_picker);
    // The date-time field stays inert until a pickup is known; showOriginLocation and
    // setPickupLocation switch it on.
    addressPicker.setDateTimeFieldClickable(false);
    addressPicker.setPickupDropOffSubtitlesVisibility(addressFieldHeaders.get());
    showDatePickerAnimation = AnimationUtils.loadAnimation(this, R.anim.show_date_picker);
    hideDatePickerAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_date_picker);

    getToolbar().setNavigationIcon(R.drawable.ic_menu_red);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    // Positions the pin once, after the first layout pass has measured the root layout.
    setupMapLayoutListener();
  }

  /**
   * Wires this activity as the listener for the drawer, map, panel, address picker, supplier list,
   * date-time picker and confirmation view, and as the click handler for the drawer rows and the
   * locate-me button.
   */
  @Override
  protected void initListeners() {
    navigationView.setNavigationItemSelectedListener(this);
    mapFragment.setPickupListener(this);
    slidingPanel.setOnPanelStateChangedListener(this);
    addressPicker.setActions(this);
    supplierListView.setActions(this);
    dateTimePicker.setActions(this);
    confirmationView.setActions(this);
    // Unlocks the drawer while it is open so it can be swiped shut, and locks it again once closed
    // so a swipe cannot open it.
    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerOpened(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    });

    shareContainer.setOnClickListener(this);
    signUpText.setOnClickListener(this);
    signInText.setOnClickListener(this);
    aboutText.setOnClickListener(this);
    promosText.setOnClickListener(this);
    locateMeButton.setOnClickListener(this);
    bookingsContainer.setOnClickListener(this);
    // Android calls a touch listener only while the view is enabled. While enabled, this overlay
    // swallows every touch so the map underneath can't be moved. onAirlineToggled turns it on and off
    // through setEnabled.
    mapLockView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    mapLockView.setEnabled(false);
  }

  /**
   * Every analytics intent from the factory passes through here and is handed to finishWithResult
   * from the base class.
   */
  private void trackEvent(Intent intent) {
    finishWithResult(intent);
  }

  /**
   * Creates the presenter on the shared SessionStore and attaches this activity before returning
   * it. onResume also calls it when no presenter exists.
   */
  protected BookingPresenter createBookingPresenter() {
    BookingPresenter presenter = new BookingPresenter(SessionStore.getInstance());
    presenter.attachView(this);
    return presenter;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_booking;
  }

  @Override
  protected boolean isLocationRequired() {
    return true;
  }

  @Override
  protected Bundle getExtras() {
    return super.getExtras();
  }

  /**
   * Reads the two extras that IntentBuilder writes, using the same keys. Missing or null extras
   * leave userLocation and pendingLocations unchanged.
   */
  @Override
  public void injectDependencies() {
    Bundle state = getExtras();
    if (state != null) {
      Location location = state.getParcelable("user::location");
      BookingLocations bookingLocations = state.getParcelable("user::trip::basics");
      if (location != null) {
        userLocation = location;
      }

      if (bookingLocations != null) {
        pendingLocations = bookingLocations;
      }
    }
  }

  /**
   * Runs the blocked-account handling only on the first report. markAccountBlocked sets the flag
   * checked here, so repeated reports neither stack dialogs nor repeat tracking. Switches the
   * toolbar and help icons to their error versions, closes any open confirmation and shows the
   * support dialog.
   */
  @Override
  protected void onAccountBlocked() {
    super.onAccountBlocked();
    if (!((BookingPresenter) getPresenter()).isAccountBlocked()) {
      ((BookingPresenter) getPresenter()).markAccountBlocked();
      getToolbar().setNavigationIcon(R.drawable.ic_menu_error);
      menu.findItem(R.id.navigation_help).setIcon(R.drawable.ic_menu_help_error);
      trackEvent(MixPanelIntentFactory.createNoDataEventIntent(this, "Account Blocked Alert"));
      hideConfirmation();
      showAccountBlockedDialog();
    }
  }

  /**
   * Non-cancelable dialog that joins both body strings with a blank line between them. Contact
   * support tracks the tap and asks the presenter to contact support; Cancel only tracks the tap.
   */
  private void showAccountBlockedDialog() {
    showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
        .setTitle(R.string.account_issue_title)
        .setMessage(String.format(Locale.getDefault(), "%s\n\n%s", getString(R.string.account_issue_body_1), getString(R.string.account_issue_body_2)))
        .setCancelable(false)
        .setPositiveButton(R.string.contact_support, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            trackEvent(MixPanelIntentFactory.createNoDataEventIntent(BookingActivity.this, "Tap Contact Support on Account Blocked Alert"));
            ((BookingPresenter) getPresenter()).contactSupport();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            trackEvent(MixPanelIntentFactory.createNoDataEventIntent(BookingActivity.this, "Tap Cancel Account Blocked Alert"));
          }
        }));
  }

  /**
   * Puts back the normal toolbar icon and help menu icon that onAccountBlocked replaced.
   */
  @Override
  protected void onAccountReset() {
    super.onAccountReset();
    getToolbar().setNavigationIcon(R.drawable.ic_menu_red);
    menu.findItem(R.id.navigation_help).setIcon(R.drawable.ic_menu_help_test);
  }

  /**
   * Applies locations handed in through the intent. A non-null state must carry a pickup, since
   * setPickupLocation reads its display name. The dropoff is optional and, when present, is
   * applied after the pickup, because setDropOffLocation reads the pickup back from the supplier
   * manager.
   */
  private void applyLocations(BookingLocations state) {
    if (state != null) {
      setPickupLocation(state.getPickup());
      if (state.getDropoff() != null) {
        setDropOffLocation(state.getDropoff());
      }
    }
  }

  /**
   * The presenter's no-results case shows the location snackbar.
   */
  @Override
  public void showNoResults() {
    showLocationSnackbar();
  }

  /**
   * The presenter's no-bookmarks case shows the no-network snackbar.
   */
  @Override
  public void showNoBookmarks() {
    showNoNetworkSnackbar();
  }

  /**
   * Single click handler for the drawer rows, locate-me and bookings. Drawer rows defer their work
   * with runWhenDrawerClosed so the next screen or dialog appears after the drawer has finished
   * closing. Share and bookings check the blocked-account flag first and show the support dialog
   * instead of opening their screens.
   */
  @Override
  public void onClick(View view) {
    if (view.equals(locateMeButton)) {
      onLocateMeClicked();
    } else if (view.equals(shareContainer)) {
      drawerLayout.runWhenDrawerClosed(new Runnable() {
        @Override
        public void run() {
          if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
            showAccountBlockedDialog();
          } else {
            Intent intent = SharePromoCodeActivity.Builder.newBuilder().build(BookingActivity.this);
            startActivity(intent);
          }
        }
      });
    } else if (view.equals(signUpText)) {
      drawerLayout.runWhenDrawerClosed(new Runnable() {
        @Override
        public void run() {
          ((BookingPresenter) getPresenter()).startSignUp();
        }
      });
    } else if (view.equals(signInText)) {
      drawerLayout.runWhenDrawerClosed(new Runnable() {
        @Override
        public void run() {
          // Sign-in runs in invite-only mode when the presenter reports a guest user.
          Intent intent = AuthenticationActivity.AuthenticationIntentBuilder.newBuilder()
              .setInviteOnly(((BookingPresenter) getPresenter()).isGuest())
              .build(BookingActivity.this);
          startActivity(intent);
        }
      });
    } else if (view.equals(aboutText)) {
      drawerLayout.runWhenDrawerClosed(new Runnable() {
        @Override
        public void run() {
          Intent intent = UserProfileActivity.Builder.newBuilder()
              .withMode(2)
              .createIntent(BookingActivity.this);

          startActivity(intent);
        }
      });
    } else if (view.equals(promosText)) {
      trackEvent(MixPanelIntentFactory.createMainPromosIntent(this));
      showPromoRegistrationDialog();
    } else if (view.equals(bookingsContainer)) {
      // A blocked account gets the support dialog. A logged-in user gets the bookings list. Anyone
      // else gets the drawer, whose logged-out layout offers sign-in and sign-up.
      if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
        showAccountBlockedDialog();
      } else if (((BookingPresenter) getPresenter()).isLoggedIn()) {
        Intent intent = BookingsActivity.IntentBuilder.newBuilder()
            .setMode("normal::mode")
            .build(this);
        startActivity(intent);
      } else {
        openNavigationDrawer();
      }
    }
  }

  /**
   * Prompts a logged-out user to register before using promos. The positive button starts sign-up
   * through the presenter, if there still is one when the button is tapped.
   */
  private void showPromoRegistrationDialog() {
    drawerLayout.runWhenDrawerClosed(new Runnable() {
      @Override
      public void run() {
        BookingActivity.this.showDialog(new AlertDialog.Builder(BookingActivity.this, R.style.FensavioAlertDefault)
            .setTitle(R.string.promo_registration_prompt_title)
            .setMessage(R.string.promo_registration_prompt)
            .setCancelable(false)
            .setPositiveButton(R.string.promo_registration_prompt_positive, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (getPresenter() != null) {
                  ((BookingPresenter) getPresenter()).startSignUp();
                }
              }
            })
            .setNegativeButton(R.string.promo_registration_prompt_negative, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }));
      }
    });
  }

  /**
   * The toolbar home icon opens the drawer instead of going up. The menu is refreshed first so it
   * matches the current login state. Other items go to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        trackEvent(MixPanelIntentFactory.createMainMenuIntent(this));
        updateNavigationMenu();
        drawerLayout.openDrawer(Gravity.START);
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Shows the primary navigation group only to logged-in users and the sign-in and sign-up block
   * only to others. For a logged-in user without a promotion the share row is INVISIBLE, so it
   * keeps its space; for a logged-out user it is GONE.
   */
  private void updateNavigationMenu() {
    if (((BookingPresenter) getPresenter()).isLoggedIn()) {
      authorisationContainer.setVisibility(View.GONE);
      menu.setGroupVisible(R.id.navigation_primary, true);

      PromotionCode promotionCode = ((BookingPresenter) getPresenter()).getPromotion();
      if (promotionCode != null) {
        shareCodeText.setText(getResources().getString(R.string.free_rides, promotionCode.getCode()));
        shareContainer.setVisibility(View.VISIBLE);
      } else {
        shareContainer.setVisibility(View.INVISIBLE);
      }
    } else {
      menu.setGroupVisible(R.id.navigation_primary, false);
      authorisationContainer.setVisibility(View.VISIBLE);
      shareContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Every item acts only after the drawer has closed, and the method always returns true so the
   * item counts as handled. Cards, history and promos show the support dialog when the account is
   * blocked. Cards is handed to the presenter and starts no intent here. Profile, feedback and
   * about open UserProfileActivity with modes 0, 1 and 2.
   */
  @Override
  public synchronized boolean onNavigationItemSelected(final MenuItem item) {
    drawerLayout.runWhenDrawerClosed(new Runnable() {
      @Override
      public void run() {
        Intent intent = null;
        switch (item.getItemId()) {
          case R.id.navigation_profile:
            intent = UserProfileActivity.Builder.newBuilder()
                .withMode(0)
                .createIntent(BookingActivity.this);
            break;
          case R.id.navigation_cards:
            if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
              showAccountBlockedDialog();
            } else {
              trackEvent(MixPanelIntentFactory.createMainPaymentIntent(BookingActivity.this));
              ((BookingPresenter) getPresenter()).openCards();
            }
            break;
          case R.id.navigation_history:
            if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
              showAccountBlockedDialog();
            } else {
              intent = BookingsActivity.IntentBuilder.newBuilder()
                  .setMode("normal::mode")
                  .build(BookingActivity.this);
            }
            break;
          case R.id.navigation_promos:
            if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
              showAccountBlockedDialog();
            } else {
              trackEvent(MixPanelIntentFactory.createMainPromosIntent(BookingActivity.this));
              intent = AddPromoCodeActivity.Builder.newBuilder()
                  .createIntent(BookingActivity.this);
            }
            break;
          case R.id.navigation_feedback:
            intent = UserProfileActivity.Builder.newBuilder()
                .withMode(1)
                .createIntent(BookingActivity.this);
            break;
          case R.id.navigation_help:
            intent = HelpActivity.HelpIntentBuilder.create()
                .createIntent(BookingActivity.this);
            break;
          case R.id.navigation_about:
            intent = UserProfileActivity.Builder.newBuilder()
                .withMode(2)
                .createIntent(BookingActivity.this);
            break;
        }
        // intent stays null for cards, for blocked accounts and for ids not listed, so nothing is
        // started in those cases.
        if (intent != null) {
          startActivity(intent);
        }
      }
    });

    return true;
  }

  @Override
  public void onCameraTargetChanged(double latitude, double longitude) {
    ((BookingPresenter) getPresenter()).onCameraTargetChanged(latitude, longitude);
  }

  /**
   * The car-type choice is tracked only for logged-in users. The selection goes to the presenter,
   * and the map's shown-cars state is reset so cars of the new class can be drawn.
   */
  @Override
  public void onVehicleClassSelected(VehicleClass vehicleClass) {
    if (((BookingPresenter) getPresenter()).isLoggedIn()) {
      trackEvent(MixPanelIntentFactory.createCarTypeIntent(this, vehicleClass.getName()));
    }
    ((BookingPresenter) getPresenter()).selectVehicleClass(vehicleClass);
    mapFragment.resetCarsShown();
  }

  @Override
  public void onPanelHandleClicked(View view) {
    slidingPanel.toggle();
  }

  /**
   * Points the panel handle up (0 degrees) when the panel is collapsed and turns it 180 degrees in
   * any other state.
   */
  @Override
  public void onPanelStateChanged(CollapsiblePanelView.PanelState state) {
    supplierListView.setHandleRotation(state == CollapsiblePanelView.PanelState.COLLAPSED ? 0 : 180);
  }

  /**
   * Clears car markers while the supplier list shows its loading state, so stale cars are not left
   * on the map.
   */
  @Override
  public void showLoading() {
    supplierListView.showLoading();
    mapFragment.clearCarMarkers();
  }

  /**
   * No cars serve the pickup. The current booking is reset and cancelled, the dropoff and date
   * fields are hidden, any open date picker is closed and markers are cleared. The alert appears
   * only once until showCarTypes finds cars again.
   */
  @Override
  public void showNoWork(com.fensavio.app.model.data.domain.booking.Location location) {
    ((BookingPresenter) getPresenter()).getSupplierManager().resetBooking();
    ((BookingPresenter) getPresenter()).cancelBooking();
    addressPicker.setDropOffVisibility(false);
    addressPicker.setDateTimeVisibility(false);
    hideDateTimePicker();
    mapFragment.clearCarMarkers();
    if (!noCarsAlertShown) {
      noCarsAlertShown = true;
      showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
          .setTitle(R.string.sorry)
          .setMessage(R.string.no_cars_available_alert)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, null));
    }
  }

  /**
   * Same reset as showNoWork, except the date picker is left as it is and the map focuses on the
   * pickup. It shares the once-only flag with showNoWork, so only the first of the two alerts
   * appears until cars are found.
   */
  @Override
  public void showLocalSuppliersOnly(com.fensavio.app.model.data.domain.booking.Location location) {
    ((BookingPresenter) getPresenter()).getSupplierManager().resetBooking();
    ((BookingPresenter) getPresenter()).cancelBooking();
    addressPicker.setDropOffVisibility(false);
    addressPicker.setDateTimeVisibility(false);
    mapFragment.clearCarMarkers();
    mapFragment.focusPickup(location);
    if (!noCarsAlertShown) {
      noCarsAlertShown = true;
      showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
          .setTitle(R.string.local_suppliers_alert_title)
          .setMessage(R.string.local_suppliers_alert)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, null));
    }
  }

  /**
   * Cars were found. The once-only alert flag is re-armed and the dropoff and date fields are
   * shown. The list's second argument is true when no pickup time is set.
   */
  @Override
  public void showCarTypes(List<CarType> carTypes, Date pickupTime) {
    noCarsAlertShown = false;
    addressPicker.setDropOffVisibility(true);
    addressPicker.setDateTimeVisibility(true);
    supplierListView.showCarTypes(carTypes, pickupTime == null);
  }

  /**
   * The map's flag is true only when the booking type string is exactly "future".
   */
  @Override
  public void showAdditionalCars(ArrayList<AdditionalCarDetails> listCarDetails, String bookingType) {
    mapFragment.showCars(listCarDetails, bookingType.equals("future"));
  }

  @Override
  public void showSuppliers(List<LocalSupplierDetails> localSupplierDetails) {
    supplierListView.showLocalSuppliers(localSupplierDetails);
  }

  @Override
  public void showSearching() {
    supplierListView.showEmptyLocalSuppliers();
  }

  /**
   * Fills the pickup field and enables the date-time field now that a pickup exists.
   */
  @Override
  public void showOriginLocation(com.fensavio.app.model.data.domain.booking.Location location) {
    addressPicker.setPickUpText(location.getDisplayName());
    addressPicker.setDateTimeFieldClickable(true);
  }

  /**
   * Opens the picker only if it is not already visible, so repeated taps do not restart the
   * animation or repeat tracking.
   */
  @Override
  public void onDateTimeClicked(AddressPickerView view) {
    if (dateTimePicker.getVisibility() != View.VISIBLE) {
      trackEvent(MixPanelIntentFactory.createPrebookIntent(this));
      showDateTimePicker();
    }
  }

  /**
   * Returns to booking without a time. The pickup time is cleared, clearing the destination is
   * allowed again, and the supplier list shows ETAs for the current dropoff.
   */
  @Override
  public void onClearDateTime(AddressPickerView view) {
    ((BookingPresenter) getPresenter()).getSupplierManager().setPickupTime(null);
    addressPicker.hideDateTime();
    addressPicker.setClearDestinationEnabled(true);
    supplierListView.setShowEta(true);
    supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), true);
  }

  /**
   * Clearing the destination also clears the pickup time, since the prebooking path in
   * onDateChosen relies on a dropoff. setDropOffLocation(null) puts the pin back on the pickup,
   * and the list is then set to hide fares, which undoes the setShowFares(true) that
   * setDropOffLocation ends with.
   */
  @Override
  public void onClearDestination(AddressPickerView view) {
    addressPicker.hideDateTime();
    ((BookingPresenter) getPresenter()).getSupplierManager().setDropoffLocation(null);
    ((BookingPresenter) getPresenter()).getSupplierManager().setPickupTime(null);
    mapFragment.resetCarsShown();
    addressPicker.setDropOffText(null);
    setDropOffLocation((com.fensavio.app.model.data.domain.booking.Location) null);
    supplierListView.updateLocation((com.fensavio.app.model.data.domain.booking.Location) null, true);
    supplierListView.setShowFares(false);
  }

  @Override
  public void onAirlineClicked(AddressPickerView view) {
    ((BookingPresenter) getPresenter()).showAirlineDetails();
  }

  @Override
  public void onClearAirline(AddressPickerView view) {
    hideAirline();
  }

  /**
   * Live car updates reach the confirmation panel only while it is visible and the booking type is
   * exactly "immediate".
   */
  @Override
  public void onCarsLoaded(List<CarDetails> cars) {
    if (confirmationView.getVisibility() == View.VISIBLE
        && ((BookingPresenter) getPresenter()).getSupplierManager().getBookingType().equals("immediate")) {
      confirmationView.updateCarDetails(cars);
    }
  }

  /**
   * Needs a pickup in the supplier manager, whose coordinates go to the search. The result comes
   * back as request 101 and sets the dropoff.
   */
  @Override
  public void openDropOffAddressSearch() {
    com.fensavio.app.model.data.domain.booking.Location location = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();

    Intent intent = AddressActivity.AddressIntentBuilder
        .create()
        .requireDestination()
        .enableCarSorting()
        .setAddressType("dropoff_address")
        .setPickupLocation(location.getLatitude(), location.getLongitude())
        .build(this);

    startActivityForResult(intent, 101);
  }

  /**
   * Tracks the request for logged-in users with the ETA label, fare and upper-cased currency,
   * leaving any empty value null. When the car has a default tip percentage, the booking is sent
   * only after the user accepts the gratuity dialog; otherwise it is sent at once. Either way the
   * confirm button shows loading before the presenter is called.
   */
  @Override
  public void confirmBooking(final CarDetails car, final CardDetails card) {
    if (((BookingPresenter) getPresenter()).isLoggedIn()) {
      String labelETA = null;
      String faresStringAmount = null;
      String faresStringCurrency = null;

      // The ETA must be a decimal integer string. Integer.valueOf parses it, and the number both
      // picks the plural form and fills the label; for "1" and "5", the one and other forms get 1
      // and 5.
      if (!TextUtils.isEmpty(car.getEta())) {
        labelETA = getResources().getQuantityString(R.plurals.label_eta, Integer.valueOf(car.getEta()), Integer.valueOf(car.getEta()));
      }
      if (!TextUtils.isEmpty(car.getFare())) {
        faresStringAmount = car.getFare();
      }
      if (!TextUtils.isEmpty(car.getCurrency())) {
        faresStringCurrency = car.getCurrency().toUpperCase();
      }

      trackEvent(MixPanelIntentFactory.createCarRequestedIntent(this, car.getSupplierName(),
          faresStringAmount, faresStringCurrency, car.getType(), labelETA, car.getPromo()));
    }

    if (car.getDefaultTipPercentage() != null) {
      showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
          .setTitle(getString(R.string.driver_gratuity))
          .setMessage(getString(R.string.driver_gratuity_body, car.getSupplierName(), car.getDefaultTipPercentage()))
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              confirmationView.setConfirmBookingButtonLoading(true);
              ((BookingPresenter) getPresenter()).confirmBooking(car, card);
            }
          })
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
      );
    } else {
      confirmationView.setConfirmBookingButtonLoading(true);
      ((BookingPresenter) getPresenter()).confirmBooking(car, card);
    }
  }

  @Override
  public void openRegisterCard() {
    startActivityForResult(RegisterCardActivity.IntentBuilder
        .newBuilder()
        .build(this), 200);
  }

  @Override
  public void onChangeCardClicked() {
    ((BookingPresenter) getPresenter()).changeCard();
  }

  @Override
  public void openPaymentOptions(boolean showTippingWidget) {
    startActivityForResult(UserWalletActivity.Builder
            .newBuilder()
            .showTippingWidget(showTippingWidget)
            .build(this),
        201);
  }

  @Override
  public void openWallet(boolean showTippingWidget) {
    startActivity(UserWalletActivity.Builder
        .newBuilder()
        .showTippingWidget(showTippingWidget)
        .build(this));
  }

  /**
   * Decides what choosing a car leads to. A blocked account gets the support dialog, and without a
   * pickup nothing happens beyond resetting the confirmation view. A car that needs a destination
   * but has none opens the dropoff search with the car attached. Otherwise a logged-in user's
   * choice goes to the presenter, and anyone else gets the drawer to sign in. The tracking at the
   * end runs after every path except the two early returns.
   */
  @Override
  public void onCarSelected(CarDetails car) {
    if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
      showAccountBlockedDialog();
      return;
    }
    Log.d(TAG, car.toString());
    confirmationView.reset();

    if (((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation() == null) {
      return;
    }

    if (car.getDestinationRequired()) {
      if (((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation() != null) {
        if (((BookingPresenter) getPresenter()).isLoggedIn()) {
          ((BookingPresenter) getPresenter()).selectCar(car);
        } else {
          openNavigationDrawer();
        }
      } else {
        // The car travels with the search intent. When request 101 returns, onActivityResult reads
        // it back and calls this method again, this time with a dropoff set.
        com.fensavio.app.model.data.domain.booking.Location location = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();
        Intent intent = AddressActivity.AddressIntentBuilder
            .create()
            .requireDestination()
            .setCarDetails(car)
            .setPickupLocation(location.getLatitude(), location.getLongitude())
            .setAddressType("dropoff_address")
            .build(this);
        startActivityForResult(intent, 101);
      }
    } else {
      if (((BookingPresenter) getPresenter()).isLoggedIn()) {
        ((BookingPresenter) getPresenter()).selectCar(car);
      } else {
        openNavigationDrawer();
      }
    }

    if (((BookingPresenter) getPresenter()).isLoggedIn()) {
      String labelETA = null;
      String faresStringAmount = null;
      String faresStringCurrency = null;

      if (!TextUtils.isEmpty(car.getEta())) {
        labelETA = getResources().getQuantityString(R.plurals.label_eta, Integer.valueOf(car.getEta()), Integer.valueOf(car.getEta()));
      }
      if (!TextUtils.isEmpty(car.getFare())) {
        faresStringAmount = car.getFare();
      }
      if (!TextUtils.isEmpty(car.getCurrency())) {
        faresStringCurrency = car.getCurrency().toUpperCase();
      }

      trackEvent(MixPanelIntentFactory.createSupplierIntent(this, car.getSupplierName(),
          faresStringAmount, faresStringCurrency, car.getType(), labelETA));
    }
  }

  /**
   * Draws the route on the map, hides the centre pin, since the route now marks the pickup, and
   * slides in the filled confirmation panel.
   */
  @Override
  public void showBookingSummary(com.fensavio.app.model.data.domain.booking.Location origin, com.fensavio.app.model.data.domain.booking.Location destination, String flightNumber, CarDetails car, CardDetails cardDetails, String tipPercentage) {
    mapFragment.prepareBooking(origin, destination);
    pinImage.setVisibility(View.INVISIBLE);

    confirmationView.setBooking(origin, destination, flightNumber, car, cardDetails, tipPercentage);
    showConfirmation();
  }

  /**
   * ACTION_DIAL opens the dialer with the supplier's number filled in; the user still has to place
   * the call.
   */
  @Override
  public void onLocalSupplierSelected(String phoneNumber) {
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse(getString(R.string.local_supplier_phone_uri, phoneNumber)));
    startActivity(intent);
  }

  /**
   * Opens the pickup search as request 100. The current pickup's coordinates are passed only when
   * one exists, and the airport tweak value is passed as well.
   */
  @Override
  public void onPickUpClicked(AddressPickerView view) {
    com.fensavio.app.model.data.domain.booking.Location currentPickupLocation = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();

    AddressActivity.AddressIntentBuilder builder = AddressActivity.AddressIntentBuilder
        .create()
        .setAirport(airportsUsStandbyFlow.get())
        .setAddressType("pickup_address");
    if (currentPickupLocation != null) {
      builder.setPickupLocation(currentPickupLocation.getLatitude(), currentPickupLocation.getLongitude());
    }

    Intent intent = builder.build(this);
    startActivityForResult(intent, 100);
  }

  /**
   * Does nothing until a pickup exists, because the search needs the pickup coordinates. The
   * result arrives as request 101.
   */
  @Override
  public void onDropOffClicked(AddressPickerView view) {
    com.fensavio.app.model.data.domain.booking.Location location = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();
    if (location != null) {
      Intent intent = AddressActivity.AddressIntentBuilder
          .create()
          .setAddressType("dropoff_address")
          .setPickupLocation(location.getLatitude(), location.getLongitude())
          .build(this);
      startActivityForResult(intent, 101);
    }

  }

  /**
   * The dialog starts with OK disabled, and this activity receives the entered number through
   * onFlightNumberConfirmed. The reference is kept for onPause.
   */
  @Override
  public void onFlightNumberClicked() {
    flightNumberDialog = new FlightNumberDialog(this, R.style.FensavioAlertDefault);
    flightNumberDialog.show();
    flightNumberDialog.setOkEnabled(false);
    flightNumberDialog.setCallback(this);
  }

  /**
   * Stores the flight number only on an airport pickup. The confirmation panel shows it only for
   * the AIRPORT_UK location type. The pickup must be non-null here.
   */
  @Override
  public void onFlightNumberConfirmed(String flightNumber) {
    com.fensavio.app.model.data.domain.booking.Location location = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();
    if (location.isAirport()) {
      location.setFlightNumber(flightNumber);
      if (location.getLocationType() == LocationType.AIRPORT_UK) {
        confirmationView.setFlightNumber(flightNumber);
      }
    }
  }

  /**
   * Without a dropoff the map recentres on the device's current location; with one, it shows the
   * pickup-to-dropoff route instead.
   */
  private void onLocateMeClicked() {
    SupplierManager manager = ((BookingPresenter) getPresenter()).getSupplierManager();
    com.fensavio.app.model.data.domain.booking.Location dropoffLocation = manager.getDropoffLocation();
    if (dropoffLocation == null) {
      mapFragment.updateFromCurrentLocation();
    } else {
      com.fensavio.app.model.data.domain.booking.Location pickupLocation = manager.getPickupLocation();
      mapFragment.showRoute(pickupLocation, dropoffLocation);
    }
  }

  /**
   * Receives an untyped list whose entries are cast to TripDetails. Only live trips go to the
   * indicator, and it is hidden when the list is empty or has no live trip. For three trips with
   * one live, the indicator shows that one trip.
   */
  @Override
  public void showLiveIndicator(ArrayList tripDetails) {
    if (tripDetails.isEmpty()) {
      liveIndicator.setVisibility(View.GONE);
    } else {
      ArrayList<TripDetails> liveTripDetails = new ArrayList<>();
      for (TripDetails trip : (ArrayList<TripDetails>) tripDetails) {
        if (trip.isLive()) {
          liveTripDetails.add(trip);
        }
      }
      if (liveTripDetails.size() > 0) {
        liveIndicator.setTrips(liveTripDetails);
        liveIndicator.setVisibility(View.VISIBLE);
      } else {
        liveIndicator.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Handles results from the screens opened for a result. Address results are tracked as searches
   * when they carry a reason. Whatever the request or result, the confirmation panel's tip
   * percentage is then reset from the user's country code, and the base class runs last.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      com.fensavio.app.model.data.domain.booking.Location location = data.getParcelableExtra("Constants.Extras.Address");
      String addressReason = data.getStringExtra("Constants.Extras.AddressReason");
      // Only address search results carry a reason, so card and flight results are not tracked as
      // searches.
      if (addressReason != null) {
        trackEvent(MixPanelIntentFactory.createSearchIntent(this, ((BookingPresenter) getPresenter()).isLoggedIn(), addressReason));
      }
      // Request codes: 100 pickup search, 101 dropoff search (possibly with a car to select), 747
      // flight number (result becomes the pickup), 103 dropoff search during prebooking, 200 card
      // registration and 201 wallet card choice.
      switch (requestCode) {
        case 100:
          setPickupLocation(location);
          break;
        case 101:
          setDropOffLocation(location);
          CarDetails car = data.getParcelableExtra("Constants.Extras.Car");
          if (car != null) {
            onCarSelected(car);
          }
          break;
        case 747:
          setPickupLocation(location);
          break;
        case 103:
          setDropOffLocation(location);
          ((BookingPresenter) getPresenter()).showPickupDateTime();
          break;
        case 200:
          // Takes the first card of the returned list; an empty or missing list leaves the
          // selection as it was.
          ArrayList<CardDetails> cards = data.getParcelableArrayListExtra("card_list");
          if (cards != null && cards.size() > 0) {
            CardDetails card = cards.get(0);
            confirmationView.setSelectedCard(card);
          }
          break;
        case 201:
          CardDetails selectedCard = data.getParcelableExtra("Constants.Extras.SelectedCard");
          confirmationView.setSelectedCard(selectedCard);
          break;
      }
    } else {
      // A cancelled prebooking dropoff search drops the pickup time chosen earlier. Leaving the
      // wallet keeps the selected card if the user still has it, falls back to the default card if
      // that one exists, and otherwise shows the no-card state.
      switch (requestCode) {
        case 103:
          ((BookingPresenter) getPresenter()).getSupplierManager().setPickupTime(null);
          break;
        case 201:
          if (!((BookingPresenter) getPresenter()).getUserManager().hasCard(confirmationView.getSelectedCard())) {
            if (((BookingPresenter) getPresenter()).getUserManager().hasCard(((BookingPresenter) getPresenter()).getUserManager().getDefaultCard())) {
              confirmationView.setSelectedCard(((BookingPresenter) getPresenter()).getUserManager().getDefaultCard());
            } else {
              confirmationView.showNoCard();
            }
          }
          break;
      }
    }
    confirmationView.setTipPercentage(UserManager.getInstance().getCountryCode());
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The presenter is updated first, so the supplier manager reads below see the new pickup. The
   * location must be non-null. Without a dropoff the map shows just the pickup under the centre
   * pin. With one, the map restores the whole booking, the pin is hidden and the car list is
   * refreshed for the new pickup.
   */
  private void setPickupLocation(com.fensavio.app.model.data.domain.booking.Location location) {

    ((BookingPresenter) getPresenter()).setPickupLocation(location);

    addressPicker.setPickUpText(location.getDisplayName());
    addressPicker.setDateTimeFieldClickable(true);

    com.fensavio.app.model.data.domain.booking.Location dropLocation = ((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation();
    if (dropLocation == null) {
      mapFragment.showPickup(location);
      pinImage.setVisibility(View.VISIBLE);
    } else {
      mapFragment.restoreBooking(location, dropLocation);
      pinImage.setVisibility(View.INVISIBLE);
      if (((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation() != null) {
        supplierListView.refreshCars();
      }
    }
  }

  /**
   * The presenter is updated first, and a pickup must already exist, since its name is written
   * back to the pickup field. A dropoff fills its field, allows clearing, asks the map for fares
   * along the route, hides the pin and updates the list, with ETAs only when no pickup time is
   * set. A null dropoff returns to pickup-only mode with the pin visible.
   */
  private void setDropOffLocation(com.fensavio.app.model.data.domain.booking.Location location) {
    ((BookingPresenter) getPresenter()).setDropoffLocation(location);
    com.fensavio.app.model.data.domain.booking.Location pickup = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();
    addressPicker.setPickUpText(pickup.getDisplayName());

    if (location != null) {
      addressPicker.setDropOffText(location.getDisplayName());
      addressPicker.setClearDestinationEnabled(true);
      mapFragment.onFaresRequested(pickup, location);
      pinImage.setVisibility(View.INVISIBLE);
      supplierListView.updateLocation(location, ((BookingPresenter) getPresenter()).getSupplierManager().getPickupTime() == null);
      if (((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation() != null) {
        supplierListView.refreshCars();
      }
    } else {
      addressPicker.setDropOffText(null);
      addressPicker.setClearDestinationEnabled(false);
      mapFragment.showPickup(pickup);
      pinImage.setVisibility(View.VISIBLE);
      supplierListView.updateLocation((com.fensavio.app.model.data.domain.booking.Location) null, true);
    }

    // Runs for both branches; callers that want fares hidden, such as onClearDestination, turn
    // them off after this call.
    supplierListView.setShowFares(true);
  }

  /**
   * Handles the picker's result after closing the picker. A null date clears the pickup time. A
   * date the presenter allows for prebooking is stored, and then either the dropoff search opens
   * (request 103), because a prebooking needs a destination, or the date and time are shown at
   * once. A date it refuses shows a warning and returns the screen to booking without a time.
   */
  @Override
  public void onDateChosen(Date date) {
    hideDateTimePicker();
    if (date == null) {
      ((BookingPresenter) getPresenter()).getSupplierManager().setPickupTime(null);
    } else {
      trackEvent(MixPanelIntentFactory.createPrebookDateIntent(this, date));
      boolean isPrebookable = ((BookingPresenter) getPresenter()).isPrebookingAllowed(date);
      if (isPrebookable) {
        if (((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation() == null) {
          ((BookingPresenter) getPresenter()).setPickupTime(date);
          openDropOffAddressForDate();
        } else {
          ((BookingPresenter) getPresenter()).setPickupTime(date);
          ((BookingPresenter) getPresenter()).showPickupDateTime();
        }
      } else {
        showPrebookingWarning();
        ((BookingPresenter) getPresenter()).getSupplierManager().setPickupTime(null);
        addressPicker.hideDateTime();
        supplierListView.setShowEta(true);
        supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), true);
        addressPicker.setClearDestinationEnabled(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation() != null);
      }
    }
  }

  /**
   * Like openDropOffAddressSearch but with prebooking enabled, and uses request 103, so a
   * cancelled search clears the stored pickup time.
   */
  private void openDropOffAddressForDate() {
    com.fensavio.app.model.data.domain.booking.Location location = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation();
    Intent intent = AddressActivity.AddressIntentBuilder
        .create()
        .requireDestination()
        .enablePreBooking()
        .setAddressType("dropoff_address")
        .setPickupLocation(location.getLatitude(), location.getLongitude())
        .build(this);

    startActivityForResult(intent, 103);
  }

  @Override
  public void onCancel() {
    hideDateTimePicker();
  }

  /**
   * With a scheduled time shown, the destination cannot be cleared and the supplier list shows no
   * ETAs, since false is passed as its second argument.
   */
  @Override
  public void showDateTime(String time, String date) {
    addressPicker.showDateTime(date, time, true);
    addressPicker.setClearDestinationEnabled(false);
    supplierListView.setShowEta(false);
    supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), false);
  }

  private void showPrebookingWarning() {
    Snackbar.make(fullScreenContainer, getString(R.string.prebookings_must_be_made_in_advance), Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void showPickupTime(String city, TimeZone timezone) {
    dateTimePicker.setLocalTime(city, timezone);
  }

  /**
   * Makes the picker visible, tells the presenter it was shown, and slides it in after 100 ms. On
   * start the full-screen backdrop becomes clickable and the panel collapses; on end the backdrop
   * fades in over 300 ms. The picker opens on the stored pickup time, or on null when none is set.
   */
  @Override
  public void showDateTimePicker() {
    dateTimePicker.setVisibility(View.VISIBLE);
    ((BookingPresenter) getPresenter()).onDateTimePickerShown();

    showDatePickerAnimation.setStartOffset(100L);
    showDatePickerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    // The same Animation objects serve the date picker and the confirmation panel, so each show or
    // hide call sets its own listener before starting; only the listener set last runs.
    showDatePickerAnimation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        fullScreenContainer.setClickable(true);
        slidingPanel.collapse();
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        ((TransitionDrawable) fullScreenContainer.getBackground()).startTransition(300);
        dateTimePicker.clearAnimation();
      }
    });

    Date time = null;
    if (((BookingPresenter) getPresenter()).getSupplierManager().getPickupTime() != null) {
      time = ((BookingPresenter) getPresenter()).getSupplierManager().getPickupTime();
    }
    dateTimePicker.setInitialDate(time);
    dateTimePicker.startAnimation(showDatePickerAnimation);
  }

  /**
   * Skipped when the picker is already GONE. Reverses the backdrop fade, makes the backdrop
   * unclickable, re-enables the panel and shows locate-me as the animation starts. Only when it
   * ends is the picker set GONE and put back to its quick-prebook view.
   */
  private void hideDateTimePicker() {
    if (dateTimePicker.getVisibility() != View.GONE) {
      hideDatePickerAnimation.setStartOffset(100L);
      hideDatePickerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
      hideDatePickerAnimation.setAnimationListener(new AnimationEndListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          super.onAnimationStart(animation);
          ((TransitionDrawable) fullScreenContainer.getBackground()).reverseTransition(300);
          fullScreenContainer.setClickable(false);
          slidingPanel.enable();
          locateMeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          dateTimePicker.setVisibility(View.GONE);
          dateTimePicker.clearAnimation();
          dateTimePicker.showQuickPrebook();
        }
      });
      dateTimePicker.startAnimation(hideDatePickerAnimation);
    }
  }

  /**
   * Same slide-in as the date picker, except locate-me is also hidden while the panel is up. The
   * backdrop background must be a TransitionDrawable for the casts in these listeners.
   */
  private void showConfirmation() {
    confirmationView.setVisibility(View.VISIBLE);

    showDatePickerAnimation.setStartOffset(100L);
    showDatePickerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    showDatePickerAnimation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        fullScreenContainer.setClickable(true);
        slidingPanel.collapse();
        locateMeButton.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        ((TransitionDrawable) fullScreenContainer.getBackground()).startTransition(300);
        confirmationView.clearAnimation();
      }
    });
    confirmationView.startAnimation(showDatePickerAnimation);
  }

  /**
   * Skipped when the panel is already GONE, so callers such as onAccountBlocked may call it
   * freely. Clearing the destination is allowed again immediately, without waiting for the
   * animation to end.
   */
  private void hideConfirmation() {
    if (confirmationView.getVisibility() != View.GONE) {
      hideDatePickerAnimation.setStartOffset(100L);
      hideDatePickerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
      hideDatePickerAnimation.setAnimationListener(new AnimationEndListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          super.onAnimationStart(animation);
          ((TransitionDrawable) fullScreenContainer.getBackground()).reverseTransition(300);
          fullScreenContainer.setClickable(false);
          slidingPanel.enable();
          locateMeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          confirmationView.setVisibility(View.GONE);
          confirmationView.clearAnimation();
        }
      });
      confirmationView.startAnimation(hideDatePickerAnimation);
      addressPicker.setClearDestinationEnabled(true);
    }
  }

  @Override
  public void onCancelClicked() {
    hideConfirmation();
  }

  /**
   * Back closes the top layer first: the drawer, then the date picker, then the confirmation
   * panel. Only when none is open does it reach the default handling.
   */
  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawers();
    } else if (dateTimePicker.getVisibility() == View.VISIBLE) {
      hideDateTimePicker();
    } else if (confirmationView.getVisibility() == View.VISIBLE) {
      hideConfirmation();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Fills the confirmation panel with the trip and moves the map back to the stored pickup.
   */
  @Override
  public void showTripDetails(TripDetails tripDetails) {
    confirmationView.setTripDetails(tripDetails);
    mapFragment.showPickup(((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation());
  }

  /**
   * Restores the map's booking state and shows the message with its code in brackets; "Timeout"
   * and "E1" become "Timeout (E1)". OK dismisses the dialog and cancels the pending booking
   * through the presenter.
   */
  @Override
  public void showBookingError(String errorCode, String errorMessage) {
    mapFragment.showBookingState(((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation(), ((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation());
    showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
        .setTitle(getString(R.string.something_went_wrong))
        .setMessage(String.format(Locale.getDefault(), "%s (%s)", errorMessage, errorCode))
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ((BookingPresenter) getPresenter()).cancelBooking();
          }
        }));
  }

  /**
   * Closes the confirmation panel and rebuilds the picker for the given state. A booking counts as
   * quick when pickupDate is null. The list reads the dropoff from the supplier manager rather
   * than from the argument, and fares show only with a dropoff. The pin is visible only without a
   * dropoff, and is GONE otherwise.
   */
  @Override
  public void showAddressSelection(com.fensavio.app.model.data.domain.booking.Location pickup, com.fensavio.app.model.data.domain.booking.Location dropoff, String flightNumber, Date pickupDate) {
    hideConfirmation();
    boolean hasDropoff = dropoff != null;
    boolean quickBook = pickupDate == null;
    addressPicker.updateEnabledState(hasDropoff, !quickBook);
    supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), quickBook);
    supplierListView.setShowFares(hasDropoff);
    mapFragment.showBookingDetails(pickup, dropoff);
    pinImage.setVisibility(!hasDropoff ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showAirline(String airline, String flightNumber) {
    addressPicker.showAirline(airline, flightNumber);
  }

  @Override
  public void hideAirline() {
    addressPicker.hideAirline();
  }

  /**
   * locked true enables the touch-swallowing overlay set up in initListeners; false lets the map
   * move again.
   */
  @Override
  public void onAirlineToggled(boolean locked) {
    mapLockView.setEnabled(locked);
  }

  @Override
  public void onAddressLayoutChanged() {
    mapFragment.updateFromCurrentLocation();
  }

  /**
   * The flight-number screen answers as request 747, and its returned location becomes the pickup.
   */
  @Override
  public void requestFlightNumber(com.fensavio.app.model.data.domain.booking.Location location) {
    Intent intent = FlightNumberActivity.FlightNumberIntentBuilder.create()
        .setLocation(location)
        .build(this);
    startActivityForResult(intent, 747);
  }

  public void cancelBooking() {
    ((BookingPresenter) getPresenter()).cancelBooking();
  }

  /**
   * A future trip with a scheduled date gets an acceptance dialog whose two buttons both put the
   * list back into ETA mode; the positive button also opens bookings. Any other trip opens the
   * trip screen. In both cases the presenter's booking is cancelled and the map shows only the
   * pickup right away, before any dialog button is tapped.
   */
  @Override
  public void onTripConfirmed(TripDetails tripDetails) {
    if (tripDetails.getTripType() == TripDetails.TripType.FUTURE && !TextUtils.isEmpty(tripDetails.getDateScheduled())) {
      PreBookingConfirmationDialogView view = new PreBookingConfirmationDialogView(this);
      view.bindTrip(tripDetails);
      showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
          .setTitle(getString(R.string.booking_accepted))
          .setView(view)
          .setCancelable(false)
          .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), true);
            }
          })
          .setPositiveButton(R.string.bookings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              supplierListView.updateLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation(), true);
              openBookings();
            }
          })
      );
    } else {
      startActivity(TripActivity.TripActivityBuilder.newBuilder()
          .setTripDetails(tripDetails)
          .build(this));
    }

    ((BookingPresenter) getPresenter()).cancelBooking();
    mapFragment.showBookingDetails(((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation(), null);
  }

  private void openBookings() {
    Intent bookingsIntent = BookingsActivity.IntentBuilder.newBuilder()
        .setMode("normal::mode")
        .build(this);
    startActivity(bookingsIntent);
  }

  /**
   * Opens the cancellation policy with the car's supplier and taxi ids plus the current booking
   * type, pickup, dropoff and pickup time from the supplier manager.
   */
  @Override
  public void onTermsClicked(CarDetails supplier) {
    Intent intent = CancellationPolicyActivity.CancellationPolicyActivityBuilder.create()
        .setSupplierId(supplier.getSupplierId())
        .setTaxiId(supplier.getTaxiId())
        .setBookingType(((BookingPresenter) getPresenter()).getSupplierManager().getBookingType())
        .setPickupLocation(((BookingPresenter) getPresenter()).getSupplierManager().getPickupLocation())
        .setDropoffLocation(((BookingPresenter) getPresenter()).getSupplierManager().getDropoffLocation())
        .setPickupTime(((BookingPresenter) getPresenter()).getSupplierManager().getPickupTime())
        .build(this);
    startActivity(intent);
  }

  /**
   * Only the BASE kind is handled, and only while its tweak is on. The explanation dialog tracks a
   * query only when the user taps the got-it button.
   */
  @Override
  public void onFareInfoClicked(FareKind infoKind) {
    switch (infoKind) {
      case BASE:
        if (!requestRideBaseFare.get()) {
          return;
        }
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
            .setView(new BaseFareView(this))
            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                trackEvent(MixPanelIntentFactory.createBaseFareQueriedIntent(BookingActivity.this));
              }
            })
            .setCancelable(false)
            .setNegativeButton(R.string.cancel, null));
        break;
    }
  }

  /**
   * Tracks the start of account creation and opens registration, marking it as an invitation
   * registration for guest users.
   */
  @Override
  public void openRegistration(String userLocale, RegistrationType registrationType, boolean showTippingWidget) {
    trackEvent(MixPanelIntentFactory.createCreateAccountStartIntent(this));
    startActivity(RegistrationActivity.Builder.newBuilder()
        .setUserLocale(userLocale)
        .setRegistrationType(registrationType)
        .setInvitationRegistration(((BookingPresenter) getPresenter()).isGuest())
        .setShowTippingWidget(showTippingWidget)
        .build(this));
  }

  /**
   * For non-guest users the live indicator is hidden. A blocked account's error icons are put back
   * to normal before the base class shows its own error.
   */
  @Override
  public void showLocationFetchError() {
    if (!((BookingPresenter) getPresenter()).isGuest()) {
      liveIndicator.setVisibility(View.GONE);
    }

    if (((BookingPresenter) getPresenter()).isAccountBlocked()) {
      onAccountReset();
    }

    super.showLocationFetchError();
  }

  /**
   * Builds the intent that starts this screen. The extra keys match the ones injectDependencies
   * reads, and both extras are optional.
   */
  public static class IntentBuilder {

    private final Bundle extras = new Bundle();

    private IntentBuilder() {
    }

    public static IntentBuilder create() {
      return new IntentBuilder();
    }

    public IntentBuilder withLocation(Location location) {
      extras.putParcelable("user::location", location);
      return this;
    }

    public IntentBuilder withLocations(BookingLocations locations) {
      extras.putParcelable("user::trip::basics", locations);
      return this;
    }

    /**
     * NEW_TASK with CLEAR_TASK makes this activity the root of a fresh task and finishes the
     * activities already in that task.
     */
    public Intent build(Context context) {
      Intent intent = new Intent(context, BookingActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtras(extras);
      return intent;
    }
  }

  /**
   * Places the pin from the measured root height and the map padding dimensions. The listener
   * removes itself, so this runs after the first global layout only.
   */
  private void setupMapLayoutListener() {
    final ViewTreeObserver observer = rootLayout.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.booking_map_padding_top);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.booking_map_padding_bottom);
        // Place the pin so that its bottom sits at the centre of the padded map area.
        int availableHeight = rootLayout.getHeight() - (paddingTop + paddingBottom);
        int imgHeight = pinImage.getHeight();
        // Example: root 1920 px, padding 200 top and 400 bottom, pin 100 px high: available height
        // 1320, half 660, top margin 200 + 660 - 100 = 760.
        int topMargin = paddingTop + (availableHeight / 2) - imgHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pinImage.getLayoutParams();
        params.topMargin = topMargin;

        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  /**
   * Sort changes in the supplier list are only tracked; the list applies the sort itself.
   */
  @Override
  public void onSortChanged(String sortType, String sortDirection) {
    trackEvent(MixPanelIntentFactory.createToggleEtaPriceIntent(this, sortType, sortDirection));
  }

  /**
   * Refreshes the menu before opening so the drawer matches the current login state.
   */
  private void openNavigationDrawer() {
    updateNavigationMenu();
    drawerLayout.openDrawer(Gravity.START);
  }

  @Override
  public void showNoNetwork() {
    showSnackbar(getString(R.string.base_generic_error));
  }

  /**
   * The presenter's blocked report goes through onAccountBlocked, so the once-only check there
   * applies.
   */
  @Override
  public void showAccountBlocked() {
    onAccountBlocked();
  }

  /**
   * Passes location updates straight to the map.
   */
  @Override
  public void onLocationUpdated(Location location) {
    mapFragment.onLocationReceived(location);
  }

  @Override
  public void openHelp() {
    Intent helpIntent = HelpActivity.HelpIntentBuilder.create().createIntent(this);
    startActivity(helpIntent);
  }
}
