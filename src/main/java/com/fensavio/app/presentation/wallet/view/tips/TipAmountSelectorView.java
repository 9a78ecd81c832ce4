/*
 * Shows four tip choices (0, 10, 15, 20) from an inflated layout. A tap on a button that is not
 * already activated calls setTipPercentage, which stores the choice, restyles all four buttons so
 * only the chosen one is activated, and passes TipAmount's amount to the listener if one is set.
 * Outside code can also call setTipPercentage to preset the choice, and that call notifies the
 * listener too. The constructor creates and attaches an empty presenter before the views are
 * built.
 */
package com.fensavio.app.presentation.wallet.view.tips;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TipAmount;

public class TipAmountSelectorView extends LinearLayout implements View.OnClickListener {

    private LinearLayout zeroButton;
    private TextView zeroLabel;
    private LinearLayout tenButton;
    private TextView tenLabel;
    private LinearLayout fifteenButton;
    private TextView fifteenLabel;
    private LinearLayout twentyButton;
    private TextView twentyLabel;
    /**
     * Despite the names, selectedColor goes on the labels of the three buttons not chosen, and
     * unselectedColor goes on the chosen button's label.
     */
    private int selectedColor;
    private int unselectedColor;

    private TipAmountPresenter presenter;
    /**
     * Last value given to setTipPercentage.
     */
    private TipAmount tipAmount;
    private TipAmountListener listener;

    public TipAmountSelectorView(Context context) {
        // The shorter constructors pass on to the three-argument one, so every path builds the
        // presenter and the views.
        this(context, null, 0);
    }

    public TipAmountSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipAmountSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.presenter = new TipAmountPresenter();
        this.presenter.attachView(this);

        if (presenter != null) {
            initViews();
        }
    }

    private void initViews() {
        // Inflating with this as the root adds the buttons as children of this view.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_tip_amount_selector, this);

        selectedColor = ContextCompat.getColor(getContext(), R.color.sorter_pink);
        unselectedColor = ContextCompat.getColor(getContext(), R.color.white);

        zeroButton = (LinearLayout) view.findViewById(R.id.btn_tip_0);
        zeroLabel = (TextView) view.findViewById(R.id.tv_tip_0);
        tenButton = (LinearLayout) view.findViewById(R.id.btn_tip_10);
        tenLabel = (TextView) view.findViewById(R.id.tv_tip_10);
        fifteenButton = (LinearLayout) view.findViewById(R.id.btn_tip_15);
        fifteenLabel = (TextView) view.findViewById(R.id.tv_tip_15);
        twentyButton = (LinearLayout) view.findViewById(R.id.btn_tip_20);
        twentyLabel = (TextView) view.findViewById(R.id.tv_tip_20);

        // This view handles all four clicks itself, and onClick tells them apart by identity.
        zeroButton.setOnClickListener(this);
        tenButton.setOnClickListener(this);
        fifteenButton.setOnClickListener(this);
        twentyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The isActivated checks make a tap on the choice already active do nothing; for example,
        // tapping ten while ten is active matches no branch, so the listener is not called again.
        if (view.equals(zeroButton) && !zeroButton.isActivated()) {
            setTipPercentage(TipAmount.TIP_AMOUNT_0);
        } else if (view.equals(tenButton) && !tenButton.isActivated()) {
            setTipPercentage(TipAmount.TIP_AMOUNT_10);
        } else if (view.equals(fifteenButton) && !fifteenButton.isActivated()) {
            setTipPercentage(TipAmount.TIP_AMOUNT_15);
        } else if (view.equals(twentyButton) && !twentyButton.isActivated()) {
            setTipPercentage(TipAmount.TIP_AMOUNT_20);
        }
    }

    /**
     * Switching on a null TipAmount throws NullPointerException after the field has already been
     * assigned.
     */
    public void setTipPercentage(final TipAmount tipAmount) {
        this.tipAmount = tipAmount;

        // Each case restyles the buttons first and then reports the amount, so the view already
        // shows the new choice when the listener runs.
        switch (tipAmount) {
            case TIP_AMOUNT_0:
                selectZeroTip();
                if (listener != null) {
                    listener.onTipPercentageSelected(TipAmount.TIP_AMOUNT_0.getAmount());
                }
                break;
            case TIP_AMOUNT_10:
                selectTenTip();
                if (listener != null) {
                    listener.onTipPercentageSelected(TipAmount.TIP_AMOUNT_10.getAmount());
                }
                break;
            case TIP_AMOUNT_15:
                selectFifteenTip();
                if (listener != null) {
                    listener.onTipPercentageSelected(TipAmount.TIP_AMOUNT_15.getAmount());
                }
                break;
            case TIP_AMOUNT_20:
                selectTwentyTip();
                if (listener != null) {
                    listener.onTipPercentageSelected(TipAmount.TIP_AMOUNT_20.getAmount());
                }
                break;
        }
    }

    /**
     * Each select method deactivates the other three buttons and then activates its own, so at
     * most one button stays activated; the other three methods follow the same pattern for their
     * own button.
     */
    private void selectZeroTip() {
        tenButton.setActivated(false);
        tenLabel.setTextColor(selectedColor);

        fifteenButton.setActivated(false);
        fifteenLabel.setTextColor(selectedColor);

        twentyButton.setActivated(false);
        twentyLabel.setTextColor(selectedColor);

        zeroButton.setActivated(true);
        zeroLabel.setTextColor(unselectedColor);
    }

    private void selectTenTip() {
        zeroButton.setActivated(false);
        zeroLabel.setTextColor(selectedColor);

        fifteenButton.setActivated(false);
        fifteenLabel.setTextColor(selectedColor);

        twentyButton.setActivated(false);
        twentyLabel.setTextColor(selectedColor);

        tenButton.setActivated(true);
        tenLabel.setTextColor(unselectedColor);
    }

    private void selectFifteenTip() {
        zeroButton.setActivated(false);
        zeroLabel.setTextColor(selectedColor);

        tenButton.setActivated(false);
        tenLabel.setTextColor(selectedColor);

        twentyButton.setActivated(false);
        twentyLabel.setTextColor(selectedColor);

        fifteenButton.setActivated(true);
        fifteenLabel.setTextColor(unselectedColor);
    }

    private void selectTwentyTip() {
        zeroButton.setActivated(false);
        zeroLabel.setTextColor(selectedColor);

        tenButton.setActivated(false);
        tenLabel.setTextColor(selectedColor);

        fifteenButton.setActivated(false);
        fifteenLabel.setTextColor(selectedColor);

        twentyButton.setActivated(true);
        twentyLabel.setTextColor(unselectedColor);
    }

    /**
     * A null listener is allowed; it stops notifications until another listener is set.
     */
    public void setListener(TipAmountListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the int from TipAmount.getAmount() for the chosen option.
     */
    public interface TipAmountListener {
        void onTipPercentageSelected(int tipPercentage);
    }
}
