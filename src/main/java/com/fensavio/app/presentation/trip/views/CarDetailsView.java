/*
 * Compound view that inflates the car details layout and shows the driver's name, photo, vehicle
 * registration and vehicle type. setDetails is the only update path. It redraws only when the
 * driver name or registration differs from the values last stored. It then toggles the driver
 * block, shifts the vehicle details by the driver image width and loads the photo with Picasso.
 */
package com.fensavio.app.presentation.trip.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

public class CarDetailsView extends LinearLayout {

    private TextView driverNameText;
    private TextView registrationText;
    private TextView vehicleTypeText;
    private ImageView driverPhoto;

    /**
     * Last values passed to setDetails; they are compared null-safely to skip redundant redraws
     * and photo loads.
     */
    private String driverName;
    private String registrationNumber;
    private View dividerLine;
    private ImageView contactButton;

    /**
     * Start margins in pixels for the vehicle details block: a small gap when there is no driver,
     * and the driver image width when there is one.
     */
    private int noDriverIndent;
    private int driverImageIndent;

    private LinearLayout driverContainer;
    private LinearLayout vehicleDetailsContainer;

    public CarDetailsView(Context context) {
        super(context);
        initView(context);
    }

    public CarDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        loadDimensions();
        inflate(context, R.layout.view_car_details, this);

        driverNameText = (TextView) findViewById(R.id.tv_driver_name);
        registrationText = (TextView) findViewById(R.id.tv_vehicle_registration_number);
        vehicleTypeText = (TextView) findViewById(R.id.tv_vehicle_type);
        driverContainer = (LinearLayout) findViewById(R.id.ll_driver_container);
        vehicleDetailsContainer = (LinearLayout) findViewById(R.id.ll_vehicle_details_container);
        driverPhoto = (ImageView) findViewById(R.id.driver_photo);
        dividerLine = findViewById(R.id.divider_line);
        contactButton = (ImageView) findViewById(R.id.small_contact2);
        vehicleTypeText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        driverNameText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    private void loadDimensions() {
        noDriverIndent = (int) getResources().getDimension(R.dimen.spacing_xxsmall);
        driverImageIndent = (int) getResources().getDimension(R.dimen.driver_circle_image_height_and_width);
    }

    /**
     * A change in only the vehicle type or image URL is ignored until the name or registration
     * changes too. A null registration or vehicle type is shown as the unknown string.
     */
    public void setDetails(String driverName,
                           String registrationNumber,
                           String vehicleType,
                           String driversImageUrl) {

        boolean driverNameChanged = !TextUtils.equals(this.driverName, driverName);
        boolean vehicleRegChanged = !TextUtils.equals(this.registrationNumber, registrationNumber);

        if (driverNameChanged || vehicleRegChanged) {
            this.driverName = driverName;
            this.registrationNumber = registrationNumber;

            updateDriverVisibility();

            loadDriverPhotoOrPlaceholder(driversImageUrl);

            final Resources resources = getResources();
            registrationText.setText(registrationNumber == null ? resources.getString(R.string.unknown) : registrationNumber);
            vehicleTypeText.setText(vehicleType == null ? resources.getString(R.string.unknown) : vehicleType);
        }
    }

    /**
     * An empty or null name hides the driver block and divider, shows the contact button instead,
     * and uses the small indent.
     */
    private void updateDriverVisibility() {
        if (TextUtils.isEmpty(driverName)) {
            setDriversImageVisible(false);
            setVehiclesDetailsIndent(noDriverIndent);
        } else {
            setDriversImageVisible(true);
            driverNameText.setText(driverName);
            setVehiclesDetailsIndent(driverImageIndent);
        }
    }

    private void setDriversImageVisible(boolean visible) {
        driverContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        dividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Inverse of the other two: the contact button appears only when the driver block is
        // hidden.
        contactButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setVehiclesDetailsIndent(int startMargin) {
        final LinearLayout.LayoutParams params = (LayoutParams) vehicleDetailsContainer.getLayoutParams();
        // setMargins sets the left margin and setMarginStart sets the start margin, so the indent
        // applies in both left-to-right and right-to-left layouts.
        params.setMargins(startMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        params.setMarginStart(startMargin);
        vehicleDetailsContainer.setLayoutParams(params);
    }

    private void loadDriverPhotoOrPlaceholder(String driversImageUrl) {
        // Picasso rejects an empty path, so a fixed non-empty string is passed instead; the
        // placeholder and error drawables cover a load that cannot be resolved.
        if (TextUtils.isEmpty(driversImageUrl)) {
            driversImageUrl = "PLACEHOLDER_IMAGE";
        }
        loadPhoto(driversImageUrl);
    }

    private void loadPhoto(final String imageUrl) {
        // The photo is decoded to 145 by 145 pixels, centre-cropped and rounded; the placeholder
        // shows while loading and after a failure.
        Picasso.with(getContext())
                .load(imageUrl)
                .noFade()
                .resize(145, 145)
                .centerCrop()
                .transform(new RoundedCornersTransform(240))
                .placeholder(R.drawable.ic_driver_image_placeholder)
                .error(R.drawable.ic_driver_image_placeholder)
                .into(driverPhoto);
    }
}
