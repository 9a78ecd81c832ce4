/*
 * Holds the min and preferred version strings from the versions object, kept as raw strings with
 * no parsing and no ordering between them. equals and hashCode compare both strings exactly and
 * null-safely through the getters.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

public class Versions {

    /**
     * Read from the min key; nothing here compares it with the preferred value or with the running
     * app version.
     */
    @SerializedName("min")
    private String minimum;

    @SerializedName("preferred")
    private String preferred;

    public String getMinimum() {
        return minimum;
    }

    public String getPreferred() {
        return preferred;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Versions)) {
            return false;
        }

        final Versions versions = (Versions) o;

        return (getMinimum() != null ? getMinimum().equals(versions.getMinimum()) :
            versions.getMinimum() == null) && (getPreferred() != null ?
            getPreferred().equals(versions.getPreferred()) :
            versions.getPreferred() == null);

    }

    @Override
    public int hashCode() {
        // Hashes minimum and then preferred with the factor 31.
        int result = getMinimum() != null ? getMinimum().hashCode() : 0;
        result = 31 * result + (getPreferred() != null ? getPreferred().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Versions{"
            + "minimum='" + minimum + '\''
            + ", preferred='" + preferred + '\''
            + '}';
    }
}
