/*
 * Callbacks HelpPresenter uses to render a trip, an empty state or a support email.
 */
package com.fensavio.app.presentation.help;

import com.fensavio.app.model.data.domain.TripDetails;

interface HelpView {

    void showTripDetails(TripDetails trip);

    void sendSupportEmail(String footer);

    void showNoResults();
}
