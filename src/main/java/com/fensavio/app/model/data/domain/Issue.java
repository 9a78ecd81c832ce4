/*
 * Tree node parsed by Gson from JSON and passed between screens as a Parcelable, with its children
 * nested as further Issue objects. writeToParcel and the Parcel constructor handle fields in the
 * same order and recurse through CREATOR for the children. A whole subtree therefore travels in
 * one Parcel.
 */
package com.fensavio.app.model.data.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the report-an-issue tree (assets/issues.json): a leaf opens the report form.
 */
public class Issue implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("requiresDescription")
    private Boolean requiresDescription;

    @SerializedName("subIssues")
    private List<Issue> subIssues;

    public Issue() {
    }

    protected Issue(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        // readValue with the Boolean class loader restores a Boolean or null, so an absent
        // requiresDescription stays null rather than becoming false.
        requiresDescription = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each child is rebuilt with this same CREATOR. A list written as null reads back as null,
        // and getSubIssues later replaces it.
        subIssues = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Issue> CREATOR = new Creator<Issue>() {
        @Override
        public Issue createFromParcel(Parcel in) {
            return new Issue(in);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeValue(requiresDescription);
        dest.writeTypedList(subIssues);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Boolean getRequiresDescription() {
        return requiresDescription;
    }

    /**
     * Never null: a leaf has an empty list.
     */
    public List<Issue> getSubIssues() {
        // The new list is stored in the field, so additions a caller makes to the returned list
        // are kept and later written to a Parcel.
        if (subIssues == null) {
            subIssues = new ArrayList<>();
        }
        return subIssues;
    }
}
