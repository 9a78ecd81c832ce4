/*
 * Signup settings that Gson reads from the signup object: a type string and the list of checkboxes
 * to show. equals uses instanceof and goes through the getters, so an instance of a subclass can
 * also match. Checkbox defines no equals, so two checkbox lists match only when each pair of
 * elements is the same instance.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegistrationType implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("checkboxes")
    private List<Checkbox> checkboxes;

    public String getType() {
        return type;
    }

    public List<Checkbox> getCheckboxes() {
        return checkboxes;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegistrationType)) {
            return false;
        }

        final RegistrationType that = (RegistrationType) o;

        return (getType() != null ? getType().equals(that.getType()) : that.getType() == null)
            && (getCheckboxes() != null ? getCheckboxes().equals(that.getCheckboxes())
            : that.getCheckboxes() == null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null counting as 0, combined with
        // the factor 31.
        int result = getType() != null ? getType().hashCode() : 0;
        result = 31 * result + (getCheckboxes() != null ? getCheckboxes().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RegistrationType{"
            + "type='" + type + '\''
            + ", checkboxes=" + checkboxes
            + '}';
    }
}
