/*
 * Gson-mapped pair of strings, name and phone number, read-only after parsing; the number is kept
 * exactly as the JSON gives it.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A local supplier the user can phone where no vehicle can be booked in the app.
 */
public class LocalSupplierDetails implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("phone_number")
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
