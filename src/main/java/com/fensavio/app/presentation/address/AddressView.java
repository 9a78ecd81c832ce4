/*
 * Lists the operations the address presenter calls to draw its screen: the title and hint,
 * bookmark, recent and search lists, loading, empty and error states, and the final selection.
 */
package com.fensavio.app.presentation.address;

import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.booking.Location;

import java.util.List;

interface AddressView {

    void setTitle2(int resId);

    /**
     * The second argument is the supplier name for the supplier hint; the presenter passes null
     * for every other hint.
     */
    void showMessage(int resId,
                     String correctSupplierName);

    void showHomeLocation(Location location);

    /**
     * addressLabel is the screen label, such as "Pickup", and carDetails may be null.
     */
    void selectLocation(Location locations,
                        String addressLabel,
                        CarDetails carDetails);

    void showError(String message);

    void showLocations(List<Location> locations);

    void setLoading(boolean loading);

    void showSearchEmpty();

    void showErrorResource(int message);

    void showMultipleResults(List<Location> locations);

    void showWorkLocation(Location location);

    void showBookmarks();

    void showRecentLocations(List<Location> items);

    void showAirportLocation(Location location);

    void showNoResults();

    void showNoBookmarks();

    void showSearching();

    void refreshActions();

    void showNoHome();

    void showNoWork();

    void showLocationFetchError();
}
