// Stand-in for Google Play services (old Places API): UserDataType, with the members the first
// commit's creator p.java uses (e version code, f name, g type code).
package com.google.android.gms.location.places;

public final class UserDataType {

    final int e;
    final String f;
    final int g;

    public UserDataType(int versionCode, String name, int type) {
        this.e = versionCode;
        this.f = name;
        this.g = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserDataType)) {
            return false;
        }
        UserDataType other = (UserDataType) o;
        return e == other.e && g == other.g && (f == null ? other.f == null : f.equals(other.f));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * e + (f != null ? f.hashCode() : 0)) + g;
    }

    @Override
    public String toString() {
        return f;
    }
}
