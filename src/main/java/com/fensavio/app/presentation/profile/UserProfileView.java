/*
 * Close callback that UserProfileActivity answers by refreshing the session.
 */
package com.fensavio.app.presentation.profile;

public interface UserProfileView {
    void onClose();
}
