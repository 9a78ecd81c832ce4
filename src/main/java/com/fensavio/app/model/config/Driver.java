/*
 * Gson-mapped holder for one string read from the "identifier" JSON key, exposed only through a
 * getter. Equality and hash depend on that string alone, and two instances with null identifiers
 * are equal and hash to 0.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * The "google" block under tokens: the project identifier, which is also the GCM sender id.
 */
public class Driver {

    @SerializedName("identifier")
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Driver)) {
            return false;
        }

        final Driver that = (Driver) o;

        return identifier != null ? identifier.equals(that.identifier) : that.identifier == null;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Google{"
            + "identifier=" + identifier
            + '}';
    }
}
