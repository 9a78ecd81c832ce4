/*
 * Gson model for a user profile: names, email, mobile, country code, picture, bookmarks, a share
 * promotion code and a default tip percentage. equals and hashCode cover all nine fields plus the
 * base response, each one null-safe, and toString lists them. toSparseArray flattens the seven
 * scalar fields into strings under fixed integer keys.
 */
package com.fensavio.app.model.data.domain.dto.response;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.PromotionCode;

import java.util.List;

public class UserProfileResponse extends BaseResponse {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("country_iso_code")
    private String countryIsoCode;

    @SerializedName("profile_pic")
    private String profilePicture;

    @SerializedName("bookmarks")
    private List<Bookmark> bookmarks;

    @SerializedName("share_promo")
    private PromotionCode promotionCode;

    /**
     * The type is a boxed Integer, so a reply without this key leaves it null rather than 0.
     */
    @SerializedName("default_tip_percentage")
    private Integer defaultTipPercentage;

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public PromotionCode getPromotionCode() {
        return promotionCode;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else {
            // The getClass comparison means only exact UserProfileResponse instances can be equal.
            if (o != null && getClass() == o.getClass() && super.equals(o)) {
                UserProfileResponse response = (UserProfileResponse) o;

                // Each field uses the null-safe pattern in which null equals only null. Bookmarks
                // use list equality, so their order matters, and promotionCode relies on
                // PromotionCode's equals.
                result = (firstName != null ? firstName.equals(response.firstName) : response
                        .firstName == null)
                         && (lastName != null ? lastName
                        .equals(response.lastName) : response.lastName == null)
                         && (email != null ? email.equals(response.email) : response.email == null)
                         && (mobile != null ? mobile.equals(response.mobile) : response.mobile == null)
                         && (countryIsoCode != null ? countryIsoCode.equals(response.countryIsoCode) : response.countryIsoCode == null)
                         && (profilePicture != null ? profilePicture.equals(response.profilePicture) : response.profilePicture == null)
                         && (bookmarks != null ? bookmarks.equals(response.bookmarks) : response
                        .bookmarks == null)
                         && (promotionCode != null ? promotionCode
                        .equals(response.promotionCode) : response.promotionCode == null)
                         && (defaultTipPercentage != null ?
                             defaultTipPercentage.equals(response.defaultTipPercentage) :
                             response.defaultTipPercentage == null);

            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // This hashes the same nine fields, in the same order as equals, with each null adding 0
        // after the multiplication by 31.
        int result = super.hashCode();
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (countryIsoCode != null ? countryIsoCode.hashCode() : 0);
        result = 31 * result + (profilePicture != null ? profilePicture.hashCode() : 0);
        result = 31 * result + (bookmarks != null ? bookmarks.hashCode() : 0);
        result = 31 * result + (promotionCode != null ? promotionCode.hashCode() : 0);
        result =
                31 * result + (this.defaultTipPercentage != null ? defaultTipPercentage.hashCode() :
                               0);
        return result;
    }

    @Override
    public String toString() {
        return "UserProfileResponse{" +
               "firstName='" + firstName + '\'' +
               ", lastName='" + lastName + '\'' +
               ", email='" + email + '\'' +
               ", mobile='" + mobile + '\'' +
               ", countryIsoCode='" + countryIsoCode + '\'' +
               ", profilePicture='" + profilePicture + '\'' +
               ", bookmarks=" + bookmarks +
               ", promotionCode=" + promotionCode +
               ", defaultTipPercentage=" + defaultTipPercentage +
               '}';
    }

    /**
     * Keys are fixed positions and do not follow field order: countryIsoCode is 3 and mobile is 4.
     * Bookmarks and the promotion code are not included.
     */
    public SparseArray<String> toSparseArray() {
        SparseArray<String> array = new SparseArray<String>();
        // Keys are appended in ascending order, which keeps the SparseArray sorted. Null values
        // are kept under their keys, so the array always has seven entries.
        array.append(0, firstName);
        array.append(1, lastName);
        array.append(2, email);
        array.append(3, countryIsoCode);
        array.append(4, mobile);
        array.append(5, profilePicture);
        // The tip becomes its decimal string, so 15 gives "15"; a missing tip stays null instead
        // of becoming the text "null".
        array.append(6, defaultTipPercentage != null ? String.valueOf(defaultTipPercentage) : null);

        return array;
    }
}
