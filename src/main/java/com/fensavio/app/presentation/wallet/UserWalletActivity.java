/*
 * Wallet screen that lists the user's saved payment cards and offers an add button, a
 * tip-percentage selector and a loading overlay. UserWalletPresenter drives it through the View2
 * contract. createPresenter builds the presenter and attaches this activity. initViews wires the
 * RecyclerView and CardListAdapter, then has the presenter set up the tip widget using the flag
 * that injectDependencies read from the extras. A long press stores the card id in the presenter
 * and opens a popup, and its actions ask for confirmation before deleting the card or making it
 * the default. When the activity was started for a result, tapping a card returns that card to the
 * caller.
 */
package com.fensavio.app.presentation.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.api.CardRemovalClient;
import com.fensavio.app.model.api.CardsApiFetcher;
import com.fensavio.app.model.api.DefaultCardService;
import com.fensavio.app.model.api.ProfileService;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TipAmount;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.view.RecyclerWithEmptyAndLoadingStateView;
import com.fensavio.app.presentation.wallet.register.RegisterCardActivity;
import com.fensavio.app.presentation.wallet.view.tips.TipAmountSelectorView;
import com.fensavio.app.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class UserWalletActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        ItemAdapter.ItemClickListener<CardDetails>, ItemAdapter.ItemLongClickListener<CardDetails>, UserWalletContract.View2, TipAmountSelectorView.TipAmountListener {

    private static final String TAG = UserWalletActivity.class.getSimpleName();

    /**
     * A single Handler is shared by all instances. It only runs the delayed hiding of the loading
     * overlay.
     */
    private static final Handler handler = new Handler();

    private TipAmountSelectorView tipSelector;

    private RecyclerWithEmptyAndLoadingStateView cardsRecyclerView;

    private FloatingActionButton addCardButton;

    private RelativeLayout loadingLayout;

    private CardListAdapter adapter;

    /**
     * This flag comes from the "show_tipping_widget" extra and stays false when that extra is
     * absent.
     */
    private boolean showTippingWidget;

    private DialogManager dialogHelper;

    @Override
    protected BasePresenter createPresenter() {
        // onConfirm builds the presenter with concrete API clients and attaches this activity, so
        // the presenter can call view methods as soon as it is returned.
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        tipSelector = findViewById(R.id.tip_selector);
        cardsRecyclerView = findViewById(R.id.cards_recycler_view);
        addCardButton = findViewById(R.id.fab_add_card);
        loadingLayout = findViewById(R.id.wallet_loading);

        // This promises that adapter changes never change the RecyclerView's own size, which lets
        // it skip a relayout on updates.
        cardsRecyclerView.setHasFixedSize(true);

        // Setup Recycler View
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);

        adapter = new CardListAdapter(this);
        // Stable ids must be set before setAdapter below, because RecyclerView.Adapter throws if
        // they are changed once observers are registered.
        adapter.setHasStableIds(true);
        adapter.setClickListener((ItemAdapter.ItemClickListener<CardDetails>) this);
        adapter.setLongClickListener((ItemAdapter.ItemLongClickListener<CardDetails>) this);

        cardsRecyclerView.setLayoutManager(layoutManager);
        cardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cardsRecyclerView.setAdapter(adapter);

        // The presenter call after this line needs showTippingWidget to have been filled by
        // injectDependencies. Otherwise it sees false.
        dialogHelper = DialogManager.getInstance();
        ((UserWalletPresenter) getPresenter()).showTipAmount(showTippingWidget);
    }

    @Override
    protected void initListeners() {
        tipSelector.setListener(this);
        addCardButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_wallet;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    protected UserWalletPresenter onConfirm() {
        UserWalletPresenter userWalletPresenter = new UserWalletPresenter(UserManager.getInstance(),
                new CardsApiFetcher(), new CardRemovalClient(), new DefaultCardService(),
                new ProfileService(), SessionStore.getInstance());
        userWalletPresenter.attachView(this);
        return userWalletPresenter;
    }

    @Override
    public void injectDependencies() {
        Bundle extras = getExtras();
        if (extras != null) {
            showTippingWidget = extras.getBoolean("show_tipping_widget");
        }
    }

    @Override
    public void showCards(List<CardDetails> cards) {
        // The whole list is replaced and fully redrawn, and the recycler's loading state is
        // cleared.
        adapter.setItems(cards);
        cardsRecyclerView.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    // BUTTONS

    @Override
    public void onClick(View v) {
        if (v.equals(addCardButton)) {
            // Request code 100 is the one onActivityResult checks for the new card list.
            startActivityForResult(RegisterCardActivity.IntentBuilder.newBuilder().build(this), 100);
        }
    }

    // ON ITEM CLICK LISTENER

    @Override
    public void onItemClick(View v, CardDetails item) {
        Log.e(TAG, "Click: " + item.toString());
        // getCallingActivity is non-null only when this screen was started for a result. Otherwise
        // a tap only logs. The caller must read the card under the same extra key.
        if (getCallingActivity() != null) {
            Log.d(TAG, "CALLED BY: " + getCallingActivity().getClassName());
            Intent data = new Intent();
            data.putExtra("Constants.Extras.SelectedCard", item);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onItemLongClick(View v, CardDetails item) {
        ((UserWalletPresenter) getPresenter()).setSelectedCardId(item.getId());

        // The id was stored just before this call, because isSelectedCardDefault compares the
        // saved default against it.
        boolean useDefaultCard = ((UserWalletPresenter) getPresenter()).isSelectedCardDefault();

        PopupMenu popup = new PopupMenu(this, v, 17);
        // A card that is already the default gets menu_card_item, and any other card gets
        // menu_card_item_full.
        popup.inflate(useDefaultCard ? R.menu.menu_card_item : R.menu.menu_card_item_full);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_card:
                // Deletion runs only after "yes" and acts on the card id stored in onItemLongClick.
                // "No" only dismisses.
                dialogHelper.showDialog(this, getString(R.string.remove_card), getString(R.string.remove_card_description), false,
                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((UserWalletPresenter) getPresenter()).deleteCard();
                            }
                        }, null, null, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            // Like deletion, this acts only after "yes", on the id stored in onItemLongClick.
            case R.id.set_default_card:
                dialogHelper.showDialog(this, getString(R.string.default_card), getString(R.string.default_card_description), false,
                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((UserWalletPresenter) getPresenter()).setDefaultCard();
                            }
                        }, null, null, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returning true marks every menu click as handled, including ids no case matches.
        return true;
    }

    @Override
    public void showNoResults() {
        // Making the overlay clickable lets it absorb touches, so the list and button underneath
        // can't be used while a request runs.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setClickable(true);
    }

    @Override
    public void showNoBookmarks() {
        // The overlay hides 750 ms later rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                loadingLayout.setClickable(false);
            }
        }, 750);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 100 that carries "card_list" is used. The list
        // replaces the adapter items and goes into the presenter's session cache, so a later
        // onStart shows it without fetching again.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data.hasExtra("card_list")) {
                List<CardDetails> cardDetails = data.getParcelableArrayListExtra("card_list");
                cardsRecyclerView.setLoading(false);
                adapter.setItems(cardDetails);
                adapter.notifyDataSetChanged();
                ((UserWalletPresenter) getPresenter()).pushCards(cardDetails);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showCardError(String reason) {
        String errorMessage;
        // reason must be non-null, because switching on a null String throws. "99" and any code
        // not listed fall through to the generic message. For example, the "" that the presenter
        // sends on a default-card failure shows generic_card_error.
        switch (reason) {
            case "99":
            default:
                errorMessage = getString(R.string.generic_card_error);
                break;
            case "100":
                errorMessage = getString(R.string.card_in_use);
                break;
            case "51":
                errorMessage = getString(R.string.card_not_found_error);
                break;
        }

        dialogHelper.showMessage(this,
                getString(R.string.generic_error_title),
                errorMessage,
                false,
                getString(R.string.ok));
    }

    @Override
    public void showGenericError() {
        showSnackbar(getString(R.string.base_generic_error));
    }

    @Override
    public void showSearching() {
        // Hides the loading overlay at once.
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setClickable(false);
    }

    /**
     * Intentionally a no-op on this screen.
     */
    @Override
    public void refreshActions() {
    }

    @Override
    public void showLiveIndicator(ArrayList trips) {
        // An empty list changes nothing. Only a non-empty list with no live trips hides the
        // indicator.
        if (!trips.isEmpty()) {
            ArrayList<TripDetails> liveTrips = new ArrayList<>();
            for (TripDetails t : (ArrayList<TripDetails>) trips) {
                if (t.isLive()) {
                    liveTrips.add(t);
                }
            }

            if (liveTrips.size() > 0) {
                liveIndicator.setTrips(liveTrips);
                // The animation starts only when the indicator is not already visible. When it
                // ends, the indicator is shown and the add button moves up by
                // live_indicator_height, and the hiding branch moves it back down by the same
                // amount. Each move happens only on a visibility change, so the up and down moves
                // stay paired.
                if (liveIndicator.getVisibility() != View.VISIBLE) {
                    liveIndicator.clearAnimation();
                    liveIndicatorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    liveIndicatorAnimation.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            liveIndicator.setVisibility(View.VISIBLE);
                            addCardButton.animate().yBy(-getResources().getDimensionPixelSize(R.dimen.live_indicator_height)).start();
                        }
                    });
                    liveIndicator.startAnimation(liveIndicatorAnimation);
                }
            } else {
                if (liveIndicator.getVisibility() != View.GONE) {
                    liveIndicator.setVisibility(View.GONE);
                    addCardButton.animate().yBy(getResources().getDimensionPixelSize(R.dimen.live_indicator_height)).start();
                }
            }
        }
    }

    /**
     * Builds the Intent that opens this screen. Its extras key must match the one
     * injectDependencies reads.
     */
    public static class Builder {

        private final Bundle extras = new Bundle();

        private Builder() { }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder showTippingWidget(boolean showTippingWidget) {
            extras.putBoolean("show_tipping_widget", showTippingWidget);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, UserWalletActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }

    @Override
    public void onTipPercentageSelected(int tipPercentage) {
        // For example, a selection of 15 becomes "15". That string goes both into the analytics
        // intent passed to finishWithResult and to the presenter's profile update.
        String tipAmount = String.valueOf(tipPercentage);
        finishWithResult(MixPanelIntentFactory.createTipSetIntent(this, tipAmount));
        ((UserWalletPresenter) getPresenter()).submitCardToken(tipAmount);
    }

    @Override
    public void setTipPercentage2(TipAmount tipAmount) {
        // This guards calls that arrive before initViews has found the selector.
        if (tipSelector != null) {
            tipSelector.setTipPercentage(tipAmount);
        }
    }

    @Override
    public void setTipWidgetVisible(boolean visible) {
        if (tipSelector != null) {
            tipSelector.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

}
