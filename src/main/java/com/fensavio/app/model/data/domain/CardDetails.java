/*
 * Card data parsed by Gson and passed between components as a Parcelable. The Parcel constructor
 * reads the five strings in the same order writeToParcel writes them, so both must change
 * together. Digits and expiry parts are kept as strings, so "0042" or month "07" keeps its leading
 * zero.
 */
package com.fensavio.app.model.data.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment card stored on the user's account.
 */
public class CardDetails implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("brand")
    private String brand;

    @SerializedName("last_four_digits")
    private String lastFourDigits;

    @SerializedName("expiry_month")
    private String expiryMonth;

    @SerializedName("expiry_year")
    private String expiryYear;

    public CardDetails() {
    }

    protected CardDetails(Parcel in) {
        id = in.readString();
        brand = in.readString();
        lastFourDigits = in.readString();
        expiryMonth = in.readString();
        expiryYear = in.readString();
    }

    public static final Creator<CardDetails> CREATOR = new Creator<CardDetails>() {
        @Override
        public CardDetails createFromParcel(Parcel in) {
            return new CardDetails(in);
        }

        @Override
        public CardDetails[] newArray(int size) {
            return new CardDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(brand);
        dest.writeString(lastFourDigits);
        dest.writeString(expiryMonth);
        dest.writeString(expiryYear);
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    /**
     * Two cards are the same card when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof CardDetails) {
            CardDetails that = (CardDetails) o;
            // Only the id decides equality: two objects with the same id but a different brand or
            // expiry are equal, and two with null ids are equal too.
            return id != null ? id.equals(that.id) : that.id == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, or 0 when it is null, so it agrees with equals and a card can be
        // found in sets and maps by id.
        return id != null ? id.hashCode() : 0;
    }
}
