/*
 * Holds one supplier offer, read from JSON through Gson's field keys and carried between Android
 * components as a Parcel or through Java serialization. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, so the two must always change together. The
 * rest are getters, and setFare is the only way to change a value after construction.
 */
package com.fensavio.app.model.data.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One supplier's offer in a vehicle class: the taxi to book, its ETA in minutes and its fare.
 */
public class CarDetails implements Parcelable, Serializable {

    @SerializedName("taxi_id")
    private String taxiId;

    @SerializedName("supplier_id")
    private String supplierId;

    @SerializedName("supplier_name")
    private String supplierName;

    @SerializedName("supplier_image_url")
    private String supplierImageUrl;

    @SerializedName("supplier_rating")
    private float supplierRating;

    @SerializedName("type")
    private String type;

    /**
     * Kept as the text the server sends rather than a number, like fare, fare_after_promo,
     * booking_fee and default_tip_percentage.
     */
    @SerializedName("eta")
    private String eta;

    @SerializedName("fare")
    private String fare;

    @SerializedName("fare_after_promo")
    private String fareAfterPromo;

    @SerializedName("currency")
    private String currency;

    @SerializedName("fare_type")
    private String fareType;

    @SerializedName("booking_fee")
    private String bookingFee;

    @SerializedName("promo")
    private PromotionCode promo;

    @SerializedName("default_tip_percentage")
    private String defaultTipPercentage;

    @SerializedName("supports_user_tipping")
    private boolean supportsUserTipping;

    @SerializedName("destination_required")
    private boolean destinationRequired;

    /**
     * Lets Gson create an instance and fill the fields through the SerializedName keys; left alone
     * it has null strings, a rating of 0 and both flags false.
     */
    public CarDetails() {
    }

    /**
     * A Parcel keeps no field names, so reads must follow the write order one for one. Swapping
     * two reads of the same type would silently swap the values, and a mismatched type would shift
     * every later read.
     */
    protected CarDetails(Parcel in) {
        taxiId = in.readString();
        supplierId = in.readString();
        supplierName = in.readString();
        supplierImageUrl = in.readString();
        supplierRating = in.readFloat();
        type = in.readString();
        eta = in.readString();
        fare = in.readString();
        fareAfterPromo = in.readString();
        currency = in.readString();
        fareType = in.readString();
        bookingFee = in.readString();
        // The promo travels through Java serialization inside the Parcel, so PromotionCode has to
        // be Serializable; a null promo comes back as null.
        promo = (PromotionCode) in.readSerializable();
        defaultTipPercentage = in.readString();
        // Each boolean is one byte: true is written as 1, and any nonzero byte reads back as true.
        supportsUserTipping = in.readByte() != 0;
        destinationRequired = in.readByte() != 0;
    }

    /**
     * Android's Parcelable machinery finds this static field by name to rebuild single instances
     * and arrays of them.
     */
    public static final Creator<CarDetails> CREATOR = new Creator<CarDetails>() {
        @Override
        public CarDetails createFromParcel(Parcel in) {
            return new CarDetails(in);
        }

        @Override
        public CarDetails[] newArray(int size) {
            return new CarDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the written fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taxiId);
        dest.writeString(supplierId);
        dest.writeString(supplierName);
        dest.writeString(supplierImageUrl);
        dest.writeFloat(supplierRating);
        dest.writeString(type);
        dest.writeString(eta);
        dest.writeString(fare);
        dest.writeString(fareAfterPromo);
        dest.writeString(currency);
        dest.writeString(fareType);
        dest.writeString(bookingFee);
        dest.writeSerializable(promo);
        dest.writeString(defaultTipPercentage);
        dest.writeByte((byte) (supportsUserTipping ? 1 : 0));
        dest.writeByte((byte) (destinationRequired ? 1 : 0));
    }

    public String getTaxiId() {
        return taxiId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierImageUrl() {
        return supplierImageUrl;
    }

    public float getSupplierRating() {
        return supplierRating;
    }

    public String getType() {
        return type;
    }

    public String getEta() {
        return eta;
    }

    public String getFare() {
        return fare;
    }

    /**
     * The fare text can be replaced after the offer was parsed.
     */
    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getFareAfterPromo() {
        return fareAfterPromo;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFareType() {
        return fareType;
    }

    /**
     * An empty or unrecognised fare type maps to FIXED via FareKind.fromString.
     */
    public FareKind getFareKind() {
        return FareKind.fromString(fareType);
    }

    public String getBookingFee() {
        return bookingFee;
    }

    public PromotionCode getPromo() {
        return promo;
    }

    public String getDefaultTipPercentage() {
        return defaultTipPercentage;
    }

    public boolean getSupportsUserTipping() {
        return supportsUserTipping;
    }

    public boolean getDestinationRequired() {
        return destinationRequired;
    }
}
