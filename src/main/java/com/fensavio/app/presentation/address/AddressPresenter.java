/*
 * Runs an address-picking screen. From the address type and flags it sets the title, a hint and
 * the starting list, and it searches places once the query is longer than two characters. A chosen
 * place becomes a selection on the AddressView, and a place that is not final has its details
 * fetched first. Search, details, bookmark and recent-location results all return through the
 * callbacks implemented here, and each one touches the view only while it is attached. onStart
 * initialises recents and sets the label that selections carry, and onStop saves recents.
 */
package com.fensavio.app.presentation.address;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.api.BookmarkService;
import com.fensavio.app.model.api.PlaceDetailsService;
import com.fensavio.app.model.api.PlaceSearchService;
import com.fensavio.app.model.api.RecentLocationsLoader;
import com.fensavio.app.model.bootstrap.RecentLocations;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.model.data.domain.dto.response.LocationsResponse;
import com.fensavio.app.model.data.domain.dto.response.SecondaryLocationsResponse;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.List;
import java.util.Locale;

public class AddressPresenter extends BasePresenter<AddressView>
        implements BookmarkService.BookmarkCallback,
                   PlaceDetailsService.PlaceDetailsCallback,
                   PlaceSearchService.PlaceSearchCallback,
                   RecentLocations.RecentLocationsListener {


    public static final String TAG = AddressPresenter.class.getSimpleName();

    /**
     * One handler for all instances, bound to the main looper so posted work runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Screen kind, matched against four values in updateTitleAndActions and read again by
     * updateEmptyState to leave the home and work screens alone.
     */
    private final String addressType;
    private final boolean showHints;
    private final boolean isPreBook;

    private final boolean isSortByFare;
    /**
     * May be null; its supplier name decides the first hint, and it travels with every selection
     * passed to the view.
     */
    private final CarDetails carDetails;
    /**
     * Handed to MarketingTracker when a single final details result is taken.
     */
    private final boolean trackSelection;
    /**
     * Together with a pickup label and a US airport type, routes the selection to the airport view
     * instead of a direct selection.
     */
    private final boolean airportPickupEnabled;
    /**
     * Last list read from the UserManager cache. It stays null when bookmarks came through the
     * loader or the user is not authorised, and the home and work shortcuts then report none.
     */
    private List<Bookmark> bookmarks;
    /**
     * Label sent with every selection. It is set only in updateTitleAndActions and is compared
     * with "Pickup" to detect the airport pickup case.
     */
    private String addressLabel;
    /**
     * Null unless the coordinate constructor was used; when set, every search sends these
     * coordinates with the query.
     */
    private LatLng searchLatLng;

    /**
     * Cached bookmark source; when it is null, loadBookmarks uses the network loader instead.
     */
    private UserManager bookmarkStore = UserManager.getInstance();

    private RecentLocationsLoader recentLocationsLoader = new RecentLocationsLoader();
    private BookmarkService bookmarkRepository = new BookmarkService();
    /**
     * The search language is read from the device locale when the presenter is built, so a later
     * locale change is not reflected here.
     */
    private PlaceSearchService placeSearchRepository = new PlaceSearchService(Locale.getDefault().getLanguage());
    private PlaceDetailsService locationDetailsLoader = new PlaceDetailsService();
    private RecentLocations recentLocationStore = RecentLocations.getInstance();


    public AddressPresenter(String addressType,
                            boolean showHints,
                            boolean isPreBook,
                            boolean isSortByFare,
                            CarDetails carDetails,
                            boolean trackSelection,
                            boolean airportPickupEnabled,
                            SessionStore sessionStore) {
        // Registers this presenter so the recent-location store reports to onLocationsLoaded and
        // onLoadFailed.
        recentLocationStore.setListener(this);
        this.addressType = addressType;
        this.showHints = showHints;
        this.isPreBook = isPreBook;
        this.isSortByFare = isSortByFare;
        this.carDetails = carDetails;
        this.trackSelection = trackSelection;
        this.airportPickupEnabled = airportPickupEnabled;
        this.sessionStore = sessionStore;
    }


    /**
     * Same setup as the first constructor, plus a fixed search point.
     */
    public AddressPresenter(String addressType,
                            boolean showHints,
                            boolean isPreBook,
                            boolean isSortByFare,
                            CarDetails carDetails,
                            boolean trackSelection,
                            double lat,
                            double lng,
                            boolean airportPickupEnabled,
                            SessionStore sessionStore) {
        this(addressType,
             showHints,
             isPreBook,
             isSortByFare,
             carDetails,
             trackSelection,
             airportPickupEnabled,
             sessionStore);
        searchLatLng = new LatLng(lat, lng);
    }

    @Override
    public void onStart() {
        // Recents are initialised first; updateTitleAndActions then sets the label, the title and
        // the starting list.
        if (recentLocationStore != null) {
            recentLocationStore.init();
        }
        updateTitleAndActions();
    }

    public void updateTitleAndActions() {
        AddressView view = getView();
        if (view != null) {
            // Pickup and destination screens load bookmarks, while home and work screens start on
            // the empty search. Any other type leaves addressLabel and the title unchanged.
            switch (addressType) {
                case "pickup_address":
                    addressLabel = "Pickup";
                    view.setTitle2(R.string.title_activity_address_pickup);
                    loadBookmarks();
                    break;
                case "dropoff_address":
                    addressLabel = "Destination";
                    view.setTitle2(R.string.title_activity_address_dropoff);
                    loadBookmarks();
                    break;
                case "home_address":
                    addressLabel = "Home";
                    view.setTitle2(R.string.title_activity_address_home);
                    getView().showSearchEmpty();
                    break;
                case "work_address":
                    addressLabel = "Work";
                    view.setTitle2(R.string.title_activity_address_work);
                    view.showSearchEmpty();
                    break;
            }
            // Only one hint is shown, and the first match wins: supplier name, then pre-booking,
            // then fare sorting, then the default. For example, carDetails with a supplier name
            // and isPreBook true gives the supplier message with that name.
            if (showHints) {
                if (carDetails != null && !TextUtils.isEmpty(carDetails.getSupplierName())) {
                    view.showMessage(R.string.to_book_with_supplier, carDetails.getSupplierName());
                } else if (isPreBook) {
                    view.showMessage(R.string.to_pre_book, null);
                } else if (isSortByFare) {
                    view.showMessage(R.string.to_sort_by_fare, null);
                } else {
                    view.showMessage(R.string.specify_destination, null);
                }
            }
            getView().refreshActions();
        }
    }

    @Override
    public void onStop() {
        if (recentLocationStore != null) {
            recentLocationStore.save();
        }
    }

    private void loadBookmarks() {
        // Signed-in users get bookmarks from the UserManager cache when it exists, and from the
        // loader otherwise; users who are not signed in see the empty search state.
        if (sessionStore.isAuthorised()) {
            if (bookmarkStore != null) {
                bookmarks = bookmarkStore.getBookmarks();
                showBookmarks(bookmarks);
            } else {
                // Its onLocationsLoaded and onError clash with the ones this presenter implements,
                // so the loader gets its own listener that forwards to the bookmark handlers.
                recentLocationsLoader.loadRecentLocations(new RecentLocationsLoader.RecentLocationsListener() {
                    @Override
                    public void onLocationsLoaded(List<Bookmark> locations) {
                        onBookmarksLoaded(locations);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        onBookmarksFailed(errorCode, errorMessage);
                    }

                    @Override
                    public void onTimeout() {
                        AddressPresenter.this.onTimeout();
                    }

                    @Override
                    public void onNetworkError() {
                        AddressPresenter.this.onNetworkError();
                    }

                    @Override
                    public void onOtherError() {
                        onUnknownError();
                    }

                    @Override
                    public void onUnauthorized() {
                        onUnauthorised();
                    }

                    @Override
                    public void onForbidden() {
                        AddressPresenter.this.onForbidden();
                    }
                });
            }
        } else {
            if (isViewAttached()) {
                getView().showSearchEmpty();
            }
        }
    }

    /**
     * Fills the home and work slots from the list and ignores other bookmark types. It then shows
     * the bookmark section even when the list is null or empty.
     */
    private void showBookmarks(List<Bookmark> bookmarks) {
        if (isViewAttached()) {
            if (bookmarks != null && !bookmarks.isEmpty()) {
                for (Bookmark bookmark : bookmarks) {
                    switch (bookmark.getBookmarkType()) {
                        case HOME:
                            getView().showHomeLocation(bookmark.getLocation());
                            break;
                        case WORK:
                            getView().showWorkLocation(bookmark.getLocation());
                            break;
                    }
                }
            }
            getView().showBookmarks();
        }
    }

    /**
     * Acts only with an attached view, an authorised session and a screen other than home or work.
     * A value of true shows the bookmark section and false the empty search; search results call
     * it with false after listing their places.
     */
    private void updateEmptyState(boolean loaded) {
        if (isViewAttached() && isConnected()) {
            if (!TextUtils.equals(addressType, "home_address") &&
                !TextUtils.equals(addressType, "work_address")) {
                if (loaded) {
                    getView().showBookmarks();
                } else {
                    getView().showSearchEmpty();
                }
            }
        }
    }

    /**
     * Takes the first HOME bookmark, hands it to the view and then runs it through
     * onLocationSelected. Because it is in bookmarks, it is not added to recents. With no cached
     * list or no HOME entry, the view shows its no-home state.
     */
    public void onHomeBookmarkSelected() {
        if (isViewAttached()) {
            boolean found = false;
            if (bookmarks != null) {
                for (Bookmark bookmark : bookmarks) {
                    if (bookmark.getBookmarkType() == Bookmark.BookmarkType.HOME) {
                        found = true;
                        getView().selectLocation(bookmark.getLocation(),
                                                 addressLabel,
                                                 carDetails);
                        onLocationSelected(bookmark.getLocation());
                        break;
                    }
                }
            }
            if (!found) {
                getView().showNoHome();
            }
        }
    }

    /**
     * The loop has no break and no call to onLocationSelected, so each WORK bookmark in the list
     * goes straight to selectLocation.
     */
    public void onWorkBookmarkSelected() {
        if (isViewAttached()) {
            boolean found = false;
            if (bookmarks != null) {
                for (Bookmark bookmark : bookmarks) {
                    if (bookmark.getBookmarkType() == Bookmark.BookmarkType.WORK) {
                        found = true;
                        getView().selectLocation(bookmark.getLocation(),
                                                 addressLabel,
                                                 carDetails);
                    }
                }
            }
            if (!found) {
                getView().showNoWork();
            }
        }
    }

    public void onSearchCleared() {
        if (isViewAttached()) {
            getView().setLoading(true);
            updateEmptyState(true);
        }
    }

    /**
     * query must be non-null. The raw length lets padded text through, and searchLocations then
     * checks the trimmed length. For example, "  ab " has length 5 but trimmed length 2, so it
     * resets to the bookmark view like a short query.
     */
    public void onSearchQueryChanged(String query) {
        if (query.length() > 2) {
            searchLocations(query);
        } else {
            if (isViewAttached()) {
                getView().setLoading(true);
                updateEmptyState(true);
            }
        }
    }

    private void searchLocations(String query) {
        if (TextUtils.getTrimmedLength(query) > 2) {
            if (isViewAttached()) {
                getView().showSearching();
            }
            // With a stored point, the search sends its coordinates; otherwise only the query is
            // sent. Results return to onSuccess(SecondaryLocationsResponse) or the shared error
            // callbacks.
            if (searchLatLng != null) {
                placeSearchRepository.searchPlaces(query, searchLatLng.latitude, searchLatLng.longitude, this);
            } else {
                placeSearchRepository.searchPlaces(query, this);
            }
        } else {
            if (isViewAttached()) {
                getView().setLoading(true);
                updateEmptyState(true);
            }
        }
    }

    /**
     * location must be non-null. A final location is selected at once, except a US airport on the
     * pickup screen with airport pickup enabled. That case still fetches details so
     * onSuccess(LocationsResponse) can show the airport view. Bookmarked locations are not added to
     * recents.
     */
    public void onLocationSelected(final Location location) {
        // The searching state is shown first on every path, including the details fetch.
        if (isViewAttached()) {
            getView().showSearching();
        }
        // a final location can be selected right away
        if (location.isFinal()) {
            if (!isBookmarked(location)) {
                recentLocationStore.add(location);
            }

            if (isViewAttached()) {
                if (location.getLocationType() == LocationType.AIRPORT_US && addressLabel.equals("Pickup") &&
                    airportPickupEnabled) {
                    locationDetailsLoader.getPlaceDetails(location, this);
                } else {
                    getView().selectLocation(location, addressLabel, carDetails);
                }
            }

        } else {
            // otherwise load the place details first
            locationDetailsLoader.getPlaceDetails(location, this);
        }
    }

    /**
     * Compares each bookmark's location with Location.equals and returns false when no bookmarks
     * are held. After a loader-based load, every place therefore counts as not bookmarked.
     */
    private boolean isBookmarked(Location location) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            for (Bookmark bookmark : bookmarks) {
                if (location.equals(bookmark.getLocation())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onBookmarksLoaded(List<Bookmark> bookmarks) {
        showBookmarks(bookmarks);
    }

    /**
     * title and message are not used; a failure simply falls back to the empty search.
     */
    private void onBookmarksFailed(String title, String message) {
        if (isViewAttached()) {
            getView().showSearchEmpty();
        }
    }

    @Override
    public void onSuccess(final SecondaryLocationsResponse response) {
        // The search result is posted to the main looper so the view calls run on the UI thread,
        // whatever thread delivered the callback. The attach check runs inside the task, at the
        // time it executes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    List<Location> locations = response.getLocations();
                    getView().showLocations(locations);
                    getView().setLoading(false);
                    updateEmptyState(false);
                    getView().refreshActions();
                }
            }
        });
    }

    /**
     * Shared by the place search, place details and bookmark callbacks: the message is shown and
     * the progress bar hidden.
     */
    @Override
    public void onError(String title, String message) {
        if (isViewAttached()) {
            getView().showError(message);
            getView().refreshActions();
        }
    }

    /**
     * Decides by result count. No results, or one place that is still not final, shows the generic
     * error. One final place is tracked, added to recents without the bookmark check, and then
     * shown as an airport or selected. Two or more go to the view as a list, so with three results
     * showMultipleResults receives all three. refreshActions follows in every case, and
     * response.getLocations must be non-null.
     */
    @Override
    public void onSuccess(LocationsResponse response) {
        List<Location> locations = response.getLocations();
        switch (locations.size()) {
            case 0:
                if (isViewAttached()) {
                    getView().showErrorResource(R.string.generic_error_title);
                }
                break;
            case 1:
                Location location = locations.get(0);
                if (location.isFinal()) {
                    // The tracker receives the trackSelection flag given at construction.
                    MarketingTracker.trackSearch(trackSelection);
                    recentLocationStore.add(location);
                    if (isViewAttached()) {
                        if (location.getLocationType() == LocationType.AIRPORT_US && addressLabel.equals("Pickup") &&
                            airportPickupEnabled) {
                            getView().showAirportLocation(location);
                        } else {
                            getView().selectLocation(location, addressLabel, carDetails);
                        }
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showErrorResource(R.string.generic_error_title);
                    }
                }
                break;
            default:
                if (isViewAttached()) {
                    getView().showMultipleResults(locations);
                }
                break;
        }
        if (isViewAttached()) {
            getView().refreshActions();
        }
    }

    /**
     * Recent-store result: shows the recents, then resets to the bookmark section through
     * updateEmptyState(true).
     */
    @Override
    public void onLocationsLoaded(List<Location> locations) {
        if (isViewAttached()) {
            getView().showRecentLocations(locations);
            getView().setLoading(true);
            updateEmptyState(true);
        }
    }

    /**
     * A failure is only logged, and the view keeps its current state.
     */
    @Override
    public void onLoadFailed() {
        Log.e(TAG, "Recent locations failed to load");
    }

    /**
     * The save result goes to onSuccess(List<Bookmark>) or to the shared error callbacks.
     */
    public void saveHomeBookmark(Location location) {
        bookmarkRepository.saveHomeBookmark(location, this);
    }

    public void saveWorkBookmark(Location location) {
        bookmarkRepository.saveWorkBookmark(location, this);
    }

    /**
     * Timeout, network and unknown failures all show the same no-results state.
     */
    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onUnknownError() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    /**
     * An unauthorised reply shows the location fetch error, and a forbidden one shows the
     * no-bookmarks state.
     */
    @Override
    public void onUnauthorised() {
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    /**
     * Only a non-empty reply replaces the cached bookmarks in UserManager, so an empty or null
     * reply keeps the old cache. Neither the view nor the bookmarks field changes here.
     */
    @Override
    public void onSuccess(List<Bookmark> bookmarks) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            bookmarkStore.setBookmarks(bookmarks);
        }
    }

    /**
     * "Connected" here means only that the session is authorised; no network state is checked.
     */
    private boolean isConnected() {
        return sessionStore.isAuthorised();
    }

    /**
     * Selects the item directly, skipping the recents update and the details fetch that
     * onLocationSelected performs.
     */
    public void onLocationConfirmed(Location item) {
        if (isViewAttached()) {
            getView().selectLocation(item, addressLabel, carDetails);
        }
    }
}
