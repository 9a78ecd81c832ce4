/*
 * Holds one signup checkbox that Gson fills from the keys name, copy and mandatory; mandatory is a
 * Boolean, so it stays null when its key is absent.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Checkbox implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("copy")
    private String copy;

    @SerializedName("mandatory")
    private Boolean mandatory;

    public String getName() {
        return name;
    }

    public String getCopy() {
        return copy;
    }

    public Boolean getMandatory() {
        return mandatory;
    }
}
