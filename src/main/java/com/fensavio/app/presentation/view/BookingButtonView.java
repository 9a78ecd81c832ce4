/*
 * Booking button with three states: idle, showing the request text; loading, showing a progress
 * bar with clicks disabled; and success, where a container fades in and the requested text slides
 * in. Animations are loaded once at construction and reused on each success. When the slide-in
 * ends, the registered SuccessAnimationListener receives the trip details passed to
 * showSuccessAnimation. resetState returns the button to idle.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.animation.AnimationEndListener;

/*
    The booking button is a small component used to request trips.
    It supports a loading state and a success animation.

    Clients should register a SuccessAnimationListener to be notified when the success animation
    has finished.
 */
public class BookingButtonView extends FrameLayout {

    private TextView requestText;
    private TextView requestedText;
    private ProgressBar progressBar;

    private ViewGroup successContainer;
    private ImageView successIcon;
    /**
     * Both animations are created once in loadAnimations and restarted on each
     * showSuccessAnimation call, so they are shared across runs.
     */
    private Animation fadeInAnimation;
    private Animation slideInAnimation;

    private SuccessAnimationListener successListener;

    public BookingButtonView(Context context) {
        super(context);
        initView(context);
    }

    public BookingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_booking_button, this);
        requestText = (TextView) findViewById(R.id.tv_request);
        requestedText = (TextView) findViewById(R.id.tv_requested);
        progressBar = (ProgressBar) findViewById(R.id.booking_button_progress_bar);

        successIcon = (ImageView) findViewById(R.id.iv_success);
        // The success views start INVISIBLE, so they take up layout space from the beginning;
        // resetState later hides them as GONE.
        successIcon.setVisibility(INVISIBLE);
        successContainer = (ViewGroup) findViewById(R.id.ll_success);
        successContainer.setVisibility(INVISIBLE);

        loadAnimations(context);
    }

    private void loadAnimations(Context context) {
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
    }

    public void setOnSuccessAnimationCompleteListener(SuccessAnimationListener successListener) {
        this.successListener = successListener;
    }

    public void setType(String tripsType) {
        // The type string fills the argument of the request_type format string.
        requestText.setText(getResources().getString(R.string.request_type, tripsType));
    }

    public void resetState() {
        successContainer.setVisibility(GONE);
        // Clearing the animations stops any fade or slide that is still running, so a reset during
        // the success animation does not leave half-animated views.
        successContainer.clearAnimation();
        successIcon.setVisibility(GONE);
        requestedText.clearAnimation();
        // Ends in the idle state, which also makes the button clickable again.
        setLoading(false);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            requestText.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            // Clickability is set on the whole button, so it ignores taps while loading.
            setClickable(false);
        } else {
            requestText.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            setClickable(true);
        }
    }

    public void showSuccessAnimation(final TripDetails tripDetails) {
        // Neither the request text's visibility nor the button's clickability is changed here, so
        // after a loading state the button stays unclickable until resetState or
        // setLoading(false).
        progressBar.setVisibility(INVISIBLE);

        successContainer.setVisibility(VISIBLE);
        successContainer.startAnimation(fadeInAnimation);
        successIcon.setVisibility(VISIBLE);

        // The listener on the shared animation is replaced on every call, so only the most recent
        // tripDetails is reported. Only the end of the slide-in is observed, not the fade-in.
        slideInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override public void onAnimationEnd(Animation animation) {
                if (successListener != null) {
                    successListener.onSuccess(tripDetails);
                }
            }
        });
        requestedText.startAnimation(slideInAnimation);
    }

    public interface SuccessAnimationListener {
        void onSuccess(TripDetails tripDetails);
    }
}
