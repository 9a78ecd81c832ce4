/*
 * Carries one trip booking as Gson maps it from JSON and as it is passed through an Android
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * with a presence byte before each boxed number and each list, so the two methods must change
 * together. Derived getters turn the raw type, fare type and current-request strings into a
 * TripType, a FareKind and a boolean. isLive combines the trip type with the status mapped by
 * BookingStatusMapper, and equals and hashCode compare every field.
 */
package com.fensavio.app.model.data.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.util.CharSequenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripDetails implements Parcelable {

    /**
     * Produced from the raw type string by getTripType; no other trip types are recognised.
     */
    public enum TripType {
        FUTURE, IMMEDIATE
    }

    @SerializedName("trip_id")
    private String tripId;

    /**
     * Raw API status text, which isLive turns into a BookingStatus through
     * BookingStatusMapper.fromApiValue.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    @SerializedName("date_scheduled")
    private String dateScheduled;

    @SerializedName("created_date_time")
    private String createdDateTime;

    /**
     * Has no getter here, like vehicleId, distance, duration, paymentGateway and paymentCardId, so
     * these fields are only parcelled, compared, hashed and printed.
     */
    @SerializedName("updated_date_time")
    private String updatedDateTime;

    @SerializedName("supplier_id")
    private String supplierId;

    @SerializedName("supplier_name")
    private String supplierName;

    @SerializedName("supplier_image_url")
    private String supplierImageUrl;

    @SerializedName("supplier_trip_id")
    private String supplierTripId;

    @SerializedName("supplier_phone_number")
    private String supplierPhoneNumber;

    @SerializedName("vehicle_type")
    private String vehicleType;

    @SerializedName("vehicle_id")
    private String vehicleId;

    @SerializedName("vehicle_reg_number")
    private String vehicleRegNumber;

    @SerializedName("vehicle_desc")
    private String vehicleDescription;

    @SerializedName("driver_image_url")
    private String driverImageUrl;

    @SerializedName("driver_name")
    private String driverName;

    @SerializedName("driver_phone_number")
    private String driverPhoneNumber;

    /**
     * Parcelled with writeValue, which records the value's type so readValue can rebuild it;
     * Location must therefore be a type writeValue supports.
     */
    @SerializedName("from_location")
    private Location fromLocation;

    @SerializedName("to_location")
    private Location toLocation;

    /**
     * Kept as text, unlike duration and eta, which are Double. Because it goes through
     * writeString, a null needs no extra presence byte.
     */
    @SerializedName("distance")
    private String distance;

    /**
     * Boxed so that an absent JSON value stays null. The parcel code writes a 0 or 1 flag byte
     * ahead of each boxed number to carry that null across the round trip.
     */
    @SerializedName("duration")
    private Double duration;

    @SerializedName("driver_current_latitude")
    private Double driverCurrentLatitude;

    @SerializedName("driver_current_longitude")
    private Double driverCurrentLongitude;

    /**
     * A Float rather than a Double, so the parcel code must use writeFloat and readFloat for it;
     * using the double calls on one side only would misalign every later field.
     */
    @SerializedName("rating")
    private Float rating;

    @SerializedName("eta")
    private Double eta;

    @SerializedName("extra_notes")
    private String extraNotes;

    /**
     * getStatusHistories returns this as it is, so callers can receive null, unlike with
     * getRequestHistories.
     */
    @SerializedName("status_histories")
    private List<StatusHistory> statusHistories;

    /**
     * Only isCurrentRequestUpdate interprets this, by comparing it against "update".
     */
    @SerializedName("current_request")
    private String currentRequest;

    /**
     * May be null after parsing. getRequestHistories hides the null by returning an empty list,
     * while equals, hashCode and the parcel code still see it.
     */
    @SerializedName("request_histories")
    private List<RequestHistory> requestHistories;

    @SerializedName("payment_gateway")
    private String paymentGateway;

    @SerializedName("payment_card_id")
    private String paymentCardId;

    /**
     * Written with writeValue and read back with CardDetails' class loader. Like the locations and
     * promotionCode, it needs no presence byte, because writeValue records null itself.
     */
    @SerializedName("payment_card")
    private CardDetails paymentCard;

    @SerializedName("fare")
    private Double fare;

    @SerializedName("quote")
    private Double quote;

    @SerializedName("currency")
    private String currency;

    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Raw fare type text. getFareKind maps it through FareKind.fromString, with FIXED as the
     * fallback.
     */
    @SerializedName("fare_type")
    private String fareType;

    @SerializedName("fare_components")
    private List<FareComponent> fareComponents;

    @SerializedName("promo")
    private PromotionCode promotionCode;

    /**
     * All fields start null. With no setters here, they are filled only by reflection, such as
     * Gson's, or by the Parcel constructor.
     */
    public TripDetails() { }

    /**
     * Reads the fields in exactly the order, and with exactly the types, that writeToParcel writes
     * them. A Parcel carries no field names, so reordering, adding or retyping a field on one side
     * shifts every later read.
     */
    protected TripDetails(Parcel in) {
        this.tripId = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        this.dateScheduled = in.readString();
        this.createdDateTime = in.readString();
        this.updatedDateTime = in.readString();
        this.supplierId = in.readString();
        this.supplierName = in.readString();
        this.supplierImageUrl = in.readString();
        this.supplierTripId = in.readString();
        this.supplierPhoneNumber = in.readString();
        this.vehicleType = in.readString();
        this.vehicleId = in.readString();
        this.vehicleRegNumber = in.readString();
        this.vehicleDescription = in.readString();
        this.driverImageUrl = in.readString();
        this.driverName = in.readString();
        this.driverPhoneNumber = in.readString();
        // Reads back the null or typed value written by writeValue, using Location's class loader
        // to resolve the stored class.
        this.fromLocation = (Location) in.readValue(Location.class.getClassLoader());
        this.toLocation = (Location) in.readValue(Location.class.getClassLoader());
        this.distance = in.readString();
        // Presence byte: 0 means the field was null and no double follows, and any other value
        // means a double follows. For example, bytes 01 followed by 12.5 restore a duration of
        // 12.5.
        if (in.readByte() == 0) {
            this.duration = null;
        } else {
            this.duration = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.driverCurrentLatitude = null;
        } else {
            this.driverCurrentLatitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.driverCurrentLongitude = null;
        } else {
            this.driverCurrentLongitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.rating = null;
        } else {
            this.rating = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.eta = null;
        } else {
            this.eta = in.readDouble();
        }
        // Strings between the flagged numbers and lists need no presence byte, because readString
        // returns the null that writeString wrote.
        this.extraNotes = in.readString();
        // Lists use a stricter check than the numbers: only a byte of exactly 1 means a list
        // follows, which matches what writeToParcel writes. readList fills the fresh ArrayList, so
        // a list parcelled as empty comes back empty rather than null.
        if (in.readByte() == 0x01) {
            this.statusHistories = new ArrayList<>();
            in.readList(this.statusHistories, StatusHistory.class.getClassLoader());
        } else {
            this.statusHistories = null;
        }
        this.currentRequest = in.readString();
        if (in.readByte() == 0x01) {
            this.requestHistories = new ArrayList<>();
            in.readList(this.requestHistories, RequestHistory.class.getClassLoader());
        } else {
            this.requestHistories = null;
        }
        this.paymentGateway = in.readString();
        this.paymentCardId = in.readString();
        this.paymentCard = (CardDetails) in.readValue(CardDetails.class.getClassLoader());
        if (in.readByte() == 0) {
            this.fare = null;
        } else {
            this.fare = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.quote = null;
        } else {
            this.quote = in.readDouble();
        }
        this.currency = in.readString();
        this.currencyCode = in.readString();
        this.fareType = in.readString();
        // Follows the same rule, where 1 means present, as the two history lists; FareComponent's
        // class loader resolves the elements.
        if (in.readByte() == 0x01) {
            this.fareComponents = new ArrayList<>();
            in.readList(this.fareComponents, FareComponent.class.getClassLoader());
        } else {
            this.fareComponents = null;
        }
        // The last value read, matching the last value writeToParcel writes; anything added after
        // it must also be added at the end of writeToParcel.
        this.promotionCode = (PromotionCode) in.readValue(PromotionCode.class.getClassLoader());
    }

    /**
     * The Parcelable factory that Android looks up by the name CREATOR. createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Creator<TripDetails> CREATOR = new Creator<TripDetails>() {
        @Override
        public TripDetails createFromParcel(Parcel in) {
            return new TripDetails(in);
        }

        @Override
        public TripDetails[] newArray(int size) {
            // Used when unparcelling arrays; every slot starts null.
            return new TripDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    /**
     * Strings and writeValue objects carry their own null marking, while each boxed number and
     * each list gets an explicit 0 or 1 byte first, which the Parcel constructor checks before
     * reading the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tripId);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.dateScheduled);
        dest.writeString(this.createdDateTime);
        dest.writeString(this.updatedDateTime);
        dest.writeString(this.supplierId);
        dest.writeString(this.supplierName);
        dest.writeString(this.supplierImageUrl);
        dest.writeString(this.supplierTripId);
        dest.writeString(this.supplierPhoneNumber);
        dest.writeString(this.vehicleType);
        dest.writeString(this.vehicleId);
        dest.writeString(this.vehicleRegNumber);
        dest.writeString(this.vehicleDescription);
        dest.writeString(this.driverImageUrl);
        dest.writeString(this.driverName);
        dest.writeString(this.driverPhoneNumber);
        dest.writeValue(this.fromLocation);
        dest.writeValue(this.toLocation);
        dest.writeString(this.distance);
        // A null duration writes only the byte 0. Otherwise the method writes byte 1 and then the
        // unboxed double, as the reader's readByte check expects.
        if (this.duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.duration);
        }
        if (this.driverCurrentLatitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.driverCurrentLatitude);
        }
        if (this.driverCurrentLongitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.driverCurrentLongitude);
        }
        if (this.rating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeFloat(this.rating);
        }
        if (this.eta == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.eta);
        }
        dest.writeString(this.extraNotes);
        // Byte 1 is written before the list even when the list is empty, so the reader recreates
        // an empty list rather than null.
        if (this.statusHistories == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            // writeList writes each element with writeValue, so the elements must be of a type
            // writeValue supports, or writing throws.
            dest.writeList(this.statusHistories);
        }
        dest.writeString(this.currentRequest);
        if (this.requestHistories == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(this.requestHistories);
        }
        dest.writeString(this.paymentGateway);
        dest.writeString(this.paymentCardId);
        dest.writeValue(this.paymentCard);
        if (this.fare == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.fare);
        }
        if (this.quote == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeDouble(this.quote);
        }
        dest.writeString(this.currency);
        dest.writeString(this.currencyCode);
        dest.writeString(this.fareType);
        if (this.fareComponents == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(this.fareComponents);
        }
        dest.writeValue(this.promotionCode);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTripId() {
        return tripId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns FUTURE or IMMEDIATE only when CharSequenceUtils.contentEquals matches "future" or
     * "immediate". Any other type gives null, so callers must handle a null TripType.
     */
    public TripType getTripType() {
        return CharSequenceUtils.contentEquals("future", type) ? TripType.FUTURE :
                CharSequenceUtils.contentEquals("immediate", type) ? TripType.IMMEDIATE :
                        null;
    }

    public String getDateScheduled() {
        return dateScheduled;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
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

    public String getSupplierTripId() {
        return supplierTripId;
    }

    public String getSupplierPhoneNumber() {
        return supplierPhoneNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleRegNumber() {
        return vehicleRegNumber;
    }

    public String getVehicleDescription() {
        return vehicleDescription;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }

    public Location getFromLocation() {
        return fromLocation;
    }

    public Location getToLocation() {
        return toLocation;
    }

    public Double getDriverCurrentLatitude() {
        return driverCurrentLatitude;
    }

    public Double getDriverCurrentLongitude() {
        return driverCurrentLongitude;
    }

    public Float getRating() {
        return rating;
    }

    public Double getEta() {
        return eta;
    }

    public String getExtraNotes() {
        return extraNotes;
    }

    public List<StatusHistory> getStatusHistories() {
        return statusHistories;
    }

    /**
     * Never returns null: a missing list becomes an immutable empty list, so callers can iterate
     * over the result but not add to it. When the list is present, the internal list itself is
     * returned, so changes through it alter this object's equals and hashCode.
     */
    public List<RequestHistory> getRequestHistories() {
        return requestHistories == null
                ? Collections.<RequestHistory>emptyList()
                : requestHistories;
    }

    public CardDetails getPaymentCard() {
        return paymentCard;
    }

    public Double getFare() {
        return fare;
    }

    public Double getQuote() {
        return quote;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * True only when CharSequenceUtils.contentEquals matches currentRequest against "update";
     * otherwise false.
     */
    public boolean isCurrentRequestUpdate() {
        return CharSequenceUtils.contentEquals(currentRequest, "update");
    }

    public String getFareType() {
        return fareType;
    }

    /**
     * Recomputed on each call from the raw fareType, so an unrecognised value, for example "zone",
     * reads as FIXED.
     */
    public FareKind getFareKind() {
        return FareKind.fromString(fareType);
    }

    public PromotionCode getPromotionCode() {
        return promotionCode;
    }

    /**
     * Immediate trips count as live until the mapped status has ended (COMPLETED, CANCELLED,
     * FAILED or DECLINED). Future trips count as live only once the mapped status is ENROUTE,
     * ARRIVED or POB. Any other type, including null, is not live.
     */
    public boolean isLive() {
        if (getTripType() == TripDetails.TripType.IMMEDIATE) {
            // Because the ended states are listed rather than the live ones, any mapped value
            // outside those four, null included, counts as live for an immediate trip.
            BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(getStatus());
            return bookingStatus != BookingStatusMapper.BookingStatus.COMPLETED
                    && bookingStatus != BookingStatusMapper.BookingStatus.CANCELLED
                    && bookingStatus != BookingStatusMapper.BookingStatus.FAILED
                    && bookingStatus != BookingStatusMapper.BookingStatus.DECLINED;
        } else if (getTripType() == TripDetails.TripType.FUTURE) {

            BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(getStatus());
            // Here the live states are listed instead, so a future trip with any other mapped
            // value, null included, is not live. For example, ENROUTE gives true and COMPLETED
            // gives false.
            if (bookingStatus == BookingStatusMapper.BookingStatus.ENROUTE
                    || bookingStatus == BookingStatusMapper.BookingStatus.ARRIVED
                    || bookingStatus == BookingStatusMapper.BookingStatus.POB) {
                return true;
            }
        }
        // Reached by future trips outside the three live states, and by trips whose type
        // getTripType does not recognise.
        return false;
    }

    /**
     * Returned as it is, so this can be null, unlike getRequestHistories.
     */
    public List<FareComponent> getFareComponents() {
        return fareComponents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof TripDetails) {
            TripDetails that = (TripDetails) o;
            return (tripId != null ? tripId.equals(that.tripId) : that.tripId == null)
                    && (status != null ? status.equals(that.status) : that.status == null)
                    && (type != null ? type.equals(that.type) : that.type == null)
                    && (dateScheduled != null ? dateScheduled.equals(that.dateScheduled) : that.dateScheduled == null)
                    && (createdDateTime != null ? createdDateTime.equals(that.createdDateTime) : that.createdDateTime == null)
                    && (updatedDateTime != null ? updatedDateTime.equals(that.updatedDateTime) : that.updatedDateTime == null)
                    && (supplierId != null ? supplierId.equals(that.supplierId) : that.supplierId == null)
                    && (supplierName != null ? supplierName.equals(that.supplierName) : that.supplierName == null)
                    && (supplierImageUrl != null ? supplierImageUrl.equals(that.supplierImageUrl) : that.supplierImageUrl == null)
                    && (supplierTripId != null ? supplierTripId.equals(that.supplierTripId) : that.supplierTripId == null)
                    && (supplierPhoneNumber != null ? supplierPhoneNumber.equals(that.supplierPhoneNumber) : that.supplierPhoneNumber == null)
                    && (vehicleType != null ? vehicleType.equals(that.vehicleType) : that.vehicleType == null)
                    && (vehicleId != null ? vehicleId.equals(that.vehicleId) : that.vehicleId == null)
                    && (vehicleRegNumber != null ? vehicleRegNumber.equals(that.vehicleRegNumber) : that.vehicleRegNumber == null)
                    && (vehicleDescription != null ? vehicleDescription.equals(that.vehicleDescription) : that.vehicleDescription == null)
                    && (driverImageUrl != null ? driverImageUrl.equals(that.driverImageUrl) : that.driverImageUrl == null)
                    && (driverName != null ? driverName.equals(that.driverName) : that.driverName == null)
                    && (driverPhoneNumber != null ? driverPhoneNumber.equals(that.driverPhoneNumber) : that.driverPhoneNumber == null)
                    && (fromLocation != null ? fromLocation.equals(that.fromLocation) : that.fromLocation == null)
                    && (toLocation != null ? toLocation.equals(that.toLocation) : that.toLocation == null)
                    && (distance != null ? distance.equals(that.distance) : that.distance == null)
                    && (duration != null ? duration.equals(that.duration) : that.duration == null)
                    && (driverCurrentLatitude != null ? driverCurrentLatitude.equals(that.driverCurrentLatitude) : that.driverCurrentLatitude == null)
                    && (driverCurrentLongitude != null ? driverCurrentLongitude.equals(that.driverCurrentLongitude) : that.driverCurrentLongitude == null)
                    && (rating != null ? rating.equals(that.rating) : that.rating == null)
                    && (eta != null ? eta.equals(that.eta) : that.eta == null)
                    && (extraNotes != null ? extraNotes.equals(that.extraNotes) : that.extraNotes == null)
                    && (statusHistories != null ? statusHistories.equals(that.statusHistories) : that.statusHistories == null)
                    && (currentRequest != null ? currentRequest.equals(that.currentRequest) : that.currentRequest == null)
                    && (requestHistories != null ? requestHistories.equals(that.requestHistories) : that.requestHistories == null)
                    && (paymentGateway != null ? paymentGateway.equals(that.paymentGateway) : that.paymentGateway == null)
                    && (paymentCardId != null ? paymentCardId.equals(that.paymentCardId) : that.paymentCardId == null)
                    && (paymentCard != null ? paymentCard.equals(that.paymentCard) : that.paymentCard == null)
                    && (fare != null ? fare.equals(that.fare) : that.fare == null)
                    && (quote != null ? quote.equals(that.quote) : that.quote == null)
                    && (currency != null ? currency.equals(that.currency) : that.currency == null)
                    && (currencyCode != null ? currencyCode.equals(that.currencyCode) : that.currencyCode == null)
                    && (fareType != null ? fareType.equals(that.fareType) : that.fareType == null)
                    && (fareComponents != null ? fareComponents.equals(that.fareComponents) : that.fareComponents == null)
                    && (promotionCode != null ? promotionCode.equals(that.promotionCode) : that.promotionCode == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, using the multiplier 31 and 0 for null.
        // Like equals, it reads the fields directly rather than through getters, so equal trips
        // always hash alike.
        int result = tripId != null ? tripId.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (dateScheduled != null ? dateScheduled.hashCode() : 0);
        result = 31 * result + (createdDateTime != null ? createdDateTime.hashCode() : 0);
        result = 31 * result + (updatedDateTime != null ? updatedDateTime.hashCode() : 0);
        result = 31 * result + (supplierId != null ? supplierId.hashCode() : 0);
        result = 31 * result + (supplierName != null ? supplierName.hashCode() : 0);
        result = 31 * result + (supplierImageUrl != null ? supplierImageUrl.hashCode() : 0);
        result = 31 * result + (supplierTripId != null ? supplierTripId.hashCode() : 0);
        result = 31 * result + (supplierPhoneNumber != null ? supplierPhoneNumber.hashCode() : 0);
        result = 31 * result + (vehicleType != null ? vehicleType.hashCode() : 0);
        result = 31 * result + (vehicleId != null ? vehicleId.hashCode() : 0);
        result = 31 * result + (vehicleRegNumber != null ? vehicleRegNumber.hashCode() : 0);
        result = 31 * result + (vehicleDescription != null ? vehicleDescription.hashCode() : 0);
        result = 31 * result + (driverImageUrl != null ? driverImageUrl.hashCode() : 0);
        result = 31 * result + (driverName != null ? driverName.hashCode() : 0);
        result = 31 * result + (driverPhoneNumber != null ? driverPhoneNumber.hashCode() : 0);
        result = 31 * result + (fromLocation != null ? fromLocation.hashCode() : 0);
        result = 31 * result + (toLocation != null ? toLocation.hashCode() : 0);
        result = 31 * result + (distance != null ? distance.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (driverCurrentLatitude != null ? driverCurrentLatitude.hashCode() : 0);
        result = 31 * result + (driverCurrentLongitude != null ? driverCurrentLongitude.hashCode() : 0);
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        result = 31 * result + (eta != null ? eta.hashCode() : 0);
        result = 31 * result + (extraNotes != null ? extraNotes.hashCode() : 0);
        result = 31 * result + (statusHistories != null ? statusHistories.hashCode() : 0);
        result = 31 * result + (currentRequest != null ? currentRequest.hashCode() : 0);
        result = 31 * result + (requestHistories != null ? requestHistories.hashCode() : 0);
        result = 31 * result + (paymentGateway != null ? paymentGateway.hashCode() : 0);
        result = 31 * result + (paymentCardId != null ? paymentCardId.hashCode() : 0);
        result = 31 * result + (paymentCard != null ? paymentCard.hashCode() : 0);
        result = 31 * result + (fare != null ? fare.hashCode() : 0);
        result = 31 * result + (quote != null ? quote.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (fareType != null ? fareType.hashCode() : 0);
        result = 31 * result + (fareComponents != null ? fareComponents.hashCode() : 0);
        result = 31 * result + (promotionCode != null ? promotionCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: vehicleRegistrationNumber, tripOrigin,
        // tripDestination, notes, statusHistory and requestHistory. Search logs under these
        // labels, not the field names.
        return "TripDetails{"
                + "tripId='" + tripId + '\''
                + ", status='" + status + '\''
                + ", type='" + type + '\''
                + ", dateScheduled='" + dateScheduled + '\''
                + ", createdDateTime='" + createdDateTime + '\''
                + ", updatedDateTime='" + updatedDateTime + '\''
                + ", supplierId='" + supplierId + '\''
                + ", supplierName='" + supplierName + '\''
                + ", supplierImageUrl='" + supplierImageUrl + '\''
                + ", supplierTripId='" + supplierTripId + '\''
                + ", supplierPhoneNumber='" + supplierPhoneNumber + '\''
                + ", vehicleType='" + vehicleType + '\''
                + ", vehicleId='" + vehicleId + '\''
                + ", vehicleRegistrationNumber='" + vehicleRegNumber + '\''
                + ", vehicleDescription='" + vehicleDescription + '\''
                + ", driverImageUrl='" + driverImageUrl + '\''
                + ", driverName='" + driverName + '\''
                + ", driverPhoneNumber='" + driverPhoneNumber + '\''
                + ", tripOrigin=" + fromLocation
                + ", tripDestination=" + toLocation
                + ", distance='" + distance + '\''
                + ", duration=" + duration
                + ", driverCurrentLatitude=" + driverCurrentLatitude
                + ", driverCurrentLongitude=" + driverCurrentLongitude
                + ", rating=" + rating
                + ", eta=" + eta
                + ", notes='" + extraNotes + '\''
                + ", statusHistory=" + statusHistories
                + ", currentRequest='" + currentRequest + '\''
                + ", requestHistory=" + requestHistories
                + ", paymentGateway='" + paymentGateway + '\''
                + ", paymentCardId='" + paymentCardId + '\''
                + ", paymentCard=" + paymentCard
                + ", fare=" + fare
                + ", quote=" + quote
                + ", currency='" + currency + '\''
                + ", currencyCode='" + currencyCode + '\''
                + ", fareType='" + fareType + '\''
                + ", fareComponents=" + fareComponents
                + ", promotionCode=" + promotionCode
                + '}';
    }
}
