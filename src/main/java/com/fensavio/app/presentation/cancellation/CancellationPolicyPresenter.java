/*
 * Fetches cancellation policy text and passes results or failures to the attached view. The
 * supplier policy comes from CmsContentFetcher by supplier id. The booking policy comes from
 * SupplierContentService, either from quote details or from a trip id, and both sources call back
 * into this presenter. Each callback checks isViewAttached first, so results that arrive after the
 * view is detached are dropped.
 */
package com.fensavio.app.presentation.cancellation;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.SupplierContentService;
import com.fensavio.app.model.api.CmsContentFetcher;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Date;

public class CancellationPolicyPresenter extends BasePresenter<CancellationPolicyView>
        implements SupplierContentService.ContentCallback, CardsRepository.CmsContentContract.CmsContentCallback {

    /**
     * Despite its name, this handles only the supplier policy requested from the menu.
     */
    private CmsContentFetcher supplierPolicyRepository;
    private SupplierContentService bookingPolicyRepository;

    public CancellationPolicyPresenter() {
        supplierPolicyRepository = new CmsContentFetcher();
        bookingPolicyRepository = new SupplierContentService();
    }

    @Override
    public void onStart() {
        /** do nothing **/
    }

    @Override
    public void onStop() {
        /** do nothing **/
    }

    public void fetchSupplierPolicy(String supplierId) {
        supplierPolicyRepository.fetchContent(supplierId, this);
    }

    /**
     * quoteId receives the activity's taxi id.
     */
    public void fetchBookingPolicy(String quoteId, String type, Location origin, Location
            destination, Date scheduledDate, String notes) {
        bookingPolicyRepository.getTerms(quoteId, type, origin, destination, scheduledDate, notes, this);
    }

    public void fetchTripPolicy(String tripId) {
        // The trip policy uses the same service as the booking policy, so both report through the
        // same callbacks.
        bookingPolicyRepository.getSupplierCmsContent(tripId, this);
    }

    @Override
    public void onContentLoaded(String policyContent) {
        if (isViewAttached()) {
            getView().showPolicy(policyContent);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (isViewAttached()) {
            // errorCode is ignored; only the message is passed on.
            getView().showError(errorMessage);
        }
    }

    @Override
    public void onOtherError() {
        // Unknown, network and timeout failures all end in the same showNoResults message.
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
    public void onForbidden() {
        if (isViewAttached()) {
            // The activity implements showNoBookmarks as a no-op, so this changes nothing on screen.
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            // Unauthorized responses are routed to the view's location-fetch error rather than to
            // the policy error view.
            getView().showLocationFetchError();
        }
    }
}
