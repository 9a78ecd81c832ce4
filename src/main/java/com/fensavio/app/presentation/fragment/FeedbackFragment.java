/*
 * Shows a feedback form whose send button opens an email chooser with a prefilled subject and a
 * body holding user and device details. When the view is created, the user profile is requested
 * from FeedbackDataPresenter, and onUserProfileLoaded builds feedbackBody from it; a later tap
 * sends whatever body exists at that moment. The hosting context must implement FragmentState,
 * which is notified on every resume. Presenter errors are turned into local broadcasts so that
 * other parts of the app can show error screens.
 */
package com.fensavio.app.presentation.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.api.FeedbackDataPresenter;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.util.AppVersion;

import java.util.List;

/**
 * Fragment which is used to display the feedback form.
 */
public class FeedbackFragment extends BaseEventFragment implements View.OnClickListener, FeedbackDataPresenter.FeedbackDataListener {

    /**
     * Holds only an empty string until onUserProfileLoaded runs; sending earlier gives just the
     * blank padding.
     */
    private String feedbackBody = "";
    private LoadingButtonView sendButton;

    /**
     * Callback the host must implement; onConfirm is invoked each time this fragment resumes.
     */
    public interface FragmentState {
        void onConfirm();
    }

    private FragmentState fragmentStateListener;

    /**
     * The arguments bundle is empty, since the form needs no input.
     */
    public static FeedbackFragment newInstance() {
        Bundle args = new Bundle();
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        bindViews(rootView);
        setupClickListener();
        initSendButton();

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above both onAttach overloads are invoked, so this check makes
        // attachListener run only once on every platform level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    protected void attachListener(Context context) {
        try {
            // A host that does not implement FragmentState fails here with a message that names
            // the host.
            fragmentStateListener = (FeedbackFragment.FragmentState) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + FeedbackFragment.FragmentState.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentStateListener != null) {
            fragmentStateListener.onConfirm();
        }
    }

    private void bindViews(View rootView) {
        sendButton = (LoadingButtonView) rootView.findViewById(R.id.btn_send_feedback);
    }

    private void setupClickListener() {
        sendButton.setOnClickListener(this);
    }

    private void initSendButton() {
        sendButton.setEnabled(true);
        sendButton.setLoading(false);
        // Loading starts when the view is created; the result arrives in onUserProfileLoaded.
        loadFeedbackData();
    }

    private void loadFeedbackData() {
        // A new presenter is created for each load, and this fragment is passed as the listener
        // that receives either the profile or an error callback.
        final FeedbackDataPresenter presenter = new FeedbackDataPresenter();
        presenter.loadUserProfile(this);
    }

    private void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedbackandroid@ridewell.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Ridewell Feedback");
        // padding for user to fill in the comment field
        i.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + feedbackBody);
        startActivity(Intent.createChooser(i, getString(R.string.title_activity_intent_chooser_send_email)));
    }

    private String buildDeviceInfo() {
        String deviceInfo = "";
        String deviceName = "";
        // Produces text such as "Device: MAKER MODEL (Android OS: 23)" followed by a newline, with
        // manufacturer and model upper-cased.
        int OSVersion = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        deviceName += manufacturer.toUpperCase();
        deviceName += " " + model.toUpperCase();
        deviceInfo = "Device: " + deviceName
                + " (Android OS: " + OSVersion + ")\n";
        return deviceInfo;
    }

    @Override
    public void onUserProfileLoaded(SparseArray<String> userInfo, List<Bookmark> bookmarks, PromotionCode promotionCode) {
        String meta = "Please leave the information below. It helps us to work on the right part of the app.";
        String divider = "-------------------------------------";
        // SparseArray.get returns null for an absent key, and string concatenation then writes the
        // text null into the body.
        String email = userInfo.get(2);
        String phone = userInfo.get(4);
        String country = userInfo.get(3);
        // meta and the first divider are joined with no newline between them, and the body always
        // ends with a newline.
        feedbackBody = meta + divider
                + "\nApplication: Ridewell v" + AppVersion.getVersionString(getActivity())
                + "\n"
                + buildDeviceInfo()
                + "Email: " + email
                + "\nPhone: " + phone
                + "\nCountry: " + country
                + "\n" + divider + "\n";
    }

    /**
     * Error details are ignored here: no state changes and no broadcast is sent.
     */
    @Override
    public void onError(String tokenType, String authorization) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_feedback:
                sendFeedbackEmail();
                break;
        }
    }

    @Override
    public void onTimeout() {
        // Show error screen timeout
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action::timeout::error"));
    }

    @Override
    public void onNetworkError() {
        // Show error screen no network
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action::network::error"));
    }

    @Override
    public void onOtherError() {
        // Show generic error screen
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action::server::error"));
    }

    @Override
    public void onUnauthorized() {
        // Show unauthorised
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action::unauthorised"));
    }

    @Override
    public void onForbidden() {
        // Show forbidden
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action::forbidden"));
    }
}
