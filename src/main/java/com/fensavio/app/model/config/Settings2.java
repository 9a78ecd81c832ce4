/*
 * Holds the single settings flag that Gson reads from new_users_require_invitation; because it is
 * a primitive boolean, it stays false when the key is missing.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

public class Settings2 {

    @SerializedName("new_users_require_invitation")
    private boolean invitationPolicyActive;

    public boolean getInvitationPolicyActive() {
        return invitationPolicyActive;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Settings2)) {
            return false;
        }

        final Settings2 that = (Settings2) o;

        return getInvitationPolicyActive() == that.getInvitationPolicyActive();

    }

    @Override
    public int hashCode() {
        // Only two hash values are possible, 1 for true and 0 for false, which matches equals on
        // the one flag.
        return (getInvitationPolicyActive() ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Settings{"
            + "invitationPolicyActive=" + invitationPolicyActive
            + '}';
    }
}
