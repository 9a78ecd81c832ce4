/*
 * Declares the calls RatingPresenter makes on its screen after rating input and after rating
 * results or errors.
 */
package com.fensavio.app.presentation.rating;

import com.fensavio.app.model.data.domain.TripDetails;

public interface RatingContract {
    interface View2 {
        void showTripDetails(TripDetails tripDetails);

        void showError(String message);

        void showNoResults();

        void showNoBookmarks();

        void showNoHome();

        void showSearching();

        void refreshActions();
    }
}
