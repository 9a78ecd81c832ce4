/*
 * Turns a TicketDetails into a support request sent through the Zendesk SDK. When a trip is
 * attached, submit starts two lookups, and their callbacks fill reference and notes.
 * onLookupFinished counts the answers down, and the last one triggers createZendeskTicket. That
 * method sets up the SDK and an anonymous identity, builds the subject, description, custom fields
 * and tags from the trip and the user profile, and reports the outcome to the optional
 * TicketCallback. All state belongs to the instance, so a second submit started before the first
 * finishes overwrites the first one's trip, details and counter.
 */
package com.fensavio.app.model.support;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensavio.app.util.AppVersion;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.SupplierContentService;
import com.fensavio.app.model.api.CmsContentFetcher;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.config.ZendeskCredentials;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.StatusHistory;
import com.fensavio.app.model.data.domain.TripDetails;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ZendeskTicketSubmitter implements TicketSubmitter {

    private static final String LOG_TAG = ZendeskTicketSubmitter.class.getSimpleName();

    /**
     * Null when the no-argument constructor is used; every use checks for null, so results are
     * then not reported.
     */
    private TicketCallback ticketCallback;

    private SupplierContentService supplierContentService;
    private CmsContentFetcher vehicleLookup;
    private UserManager userProfile;

    private TripDetails tripDetails;
    private TicketDetails ticketDetails;

    /**
     * Set only by a successful address lookup and never cleared. A failed lookup therefore leaves
     * the value from an earlier submit on this instance, or null on the first submit.
     */
    private String reference;
    private String notes;
    /**
     * Look-ups of the current submit that have not answered yet.
     */
    private int pendingLookups;

    /**
     * Both lists are reused across submits: buildCustomFields and buildTags clear and refill them
     * instead of allocating new ones.
     */
    private final List<CustomField> customFields = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    /**
     * Expects six fraction digits and a zone offset; Joda-Time formatters are immutable, so one
     * static instance is shared.
     */
    private static final DateTimeFormatter timestampFormatter = DateTimeFormat
        .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");

    public ZendeskTicketSubmitter() {
        this(null);
    }

    /**
     * Starts a refresh of the user data here, well before createZendeskTicket reads the name,
     * email and phone from the same profile.
     */
    public ZendeskTicketSubmitter(TicketCallback ticketCallback) {
        this.ticketCallback = ticketCallback;
        supplierContentService = new SupplierContentService();
        vehicleLookup = new CmsContentFetcher();
        userProfile = UserManager.getInstance();
        userProfile.refreshUserData();
    }

    @Override
    public void submit(TicketDetails ticketDetails) {
        // Stored for onLookupFinished, which runs later from a lookup callback and needs the
        // subject, passenger count and description.
        this.ticketDetails = ticketDetails;
        tripDetails = ticketDetails.getTripDetails();
        // With no trip, no lookups run and createZendeskTicket is called at once; it then only
        // logs an error, sends nothing and does not notify the callback.
        if (tripDetails == null) {
            createZendeskTicket(ticketDetails.getSubject(), ticketDetails.getPassengerCount(),
                ticketDetails.getDescription());
            return;
        }
        // These lookups set reference and notes through the callbacks below. The ticket is built
        // once both have answered, whatever the outcome, so the values found reach it.
        pendingLookups = 2;
        supplierContentService.getSupplierCmsContent(tripDetails.getTripId(), addressCallback);
        vehicleLookup.fetchContent(tripDetails.getSupplierId(), vehicleCallback);
    }

    /**
     * Called once for each lookup outcome. With the counter at 2, the first answer leaves 1 and
     * the second reaches 0. The ticket is therefore built and sent exactly once, whichever order
     * the two answers arrive in.
     */
    private void onLookupFinished() {
        if (--pendingLookups == 0) {
            createZendeskTicket(ticketDetails.getSubject(), ticketDetails.getPassengerCount(),
                ticketDetails.getDescription());
        }
    }

    /**
     * The SDK is set up from the zendesk tokens of the loaded config, when there are any.
     */
    private static void initZendesk() {
        ClientConfiguration config = ConfigManager.getInstance().getConfig();
        if (config != null && config.getTokens() != null) {
            ZendeskCredentials zendesk = config.getTokens().getZendesk();
            if (zendesk != null) {
                ZendeskConfig.INSTANCE.init(FensavioApplication.getInstance(), zendesk.getUrl(),
                    zendesk.getAppId(), zendesk.getClientId());
            }
        }
    }

    /**
     * Reads tripDetails throughout, plus reference and notes from the lookups. The SDK setup and
     * the identity come first, so the request is sent under the current user's email and name.
     */
    private void createZendeskTicket(String subject, int passengers, String message) {
        if (tripDetails == null) {
            Log.e(LOG_TAG, "Trip Details not Specified");
        } else {
            // Runs for every ticket, so the config is read at send time rather than once.
            initZendesk();
            Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(userProfile.getEmail())
                .withNameIdentifier(userProfile.getFullName())
                .build();
            ZendeskConfig.INSTANCE.setIdentity(identity);

            final CreateRequest request = new CreateRequest();
            // The user's subject is followed by the supplier name in brackets: "Lost item" with
            // supplier "Supplier One" gives "Lost item (Supplier One) ", including the trailing
            // space.
            request.setSubject(String.format(subject + " (%s) ", tripDetails.getSupplierName()));

            // TextUtils.isEmpty treats null and "" alike, so both get the fixed default text.
            if (TextUtils.isEmpty(message)) {
                request.setDescription("<Description not provided by user>");
            } else {
                request.setDescription(message);
            }
            request.setCustomFields(buildCustomFields(passengers));

            tags = buildTags(tripDetails.getSupplierName(), subject);
            request.setTags(tags);

            new ZendeskRequestProvider().createRequest(request, new ZendeskCallback() {
                // The SDK result is cast to CreateRequest and passed to handleCreated, which
                // ignores it and only signals success.
                @Override public void onSuccess(Object o) {
                    handleCreated((CreateRequest) o);
                }

                @Override public void onError(ErrorResponse errorResponse) {
                    if (ticketCallback != null) {
                        ticketCallback.onError();
                    }
                }

                public void handleCreated(CreateRequest createdRequest) {
                    if (ticketCallback != null) {
                        ticketCallback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Always produces two entries, supplier first and then subject, each with spaces turned into
     * underscores; a null or empty input is kept as it is.
     */
    private List<String> buildTags(String supplierName, String subject) {
        tags.clear();
        tags.add(sanitizeTag(supplierName));
        tags.add(sanitizeTag(subject));
        return tags;
    }

    private List<CustomField> buildCustomFields(int passengerCount) {
        // Cleared first because the list belongs to the instance and would otherwise still hold
        // fields from an earlier submit.
        customFields.clear();

        // Each id is passed to the SDK unchanged; addCustomField drops any null or empty value, so
        // only fields that have data are sent.
        addCustomField(28115361, tripDetails.getTripId());
        addCustomField(28165801, tripDetails.getFromLocation().getLongName());
        // A missing destination is written as Unspecified instead of being dropped.
        addCustomField(28165931,
            tripDetails.getToLocation() != null ? tripDetails.getToLocation().getLongName() : "Unspecified");
        addCustomField(28284441,
            CurrencyFormat.formatAmount(tripDetails.getCurrency(), tripDetails.getQuote()));
        addCustomField(28193262, CurrencyFormat
            .formatWithCurrency(tripDetails.getCurrency(), tripDetails.getFare(),
                tripDetails.getFareType()));

        // Only a trip whose status maps to CANCELLED gets this extra field, which holds the same
        // formatted fare as the field above.
        if (BookingStatusMapper.fromApiValue(tripDetails.getStatus())
            == BookingStatusMapper.BookingStatus.CANCELLED) {
            addCustomField(28166501, CurrencyFormat.formatWithCurrency(tripDetails.getCurrency(),
                tripDetails.getFare(), tripDetails.getFareType()));
        }

        addCustomField(28192042, userProfile.getFullName());
        addCustomField(28164781, userProfile.getEmail());
        addCustomField(28164791, userProfile.getPhoneNumber());
        // The card brand, last four digits and expiry are sent only when a card is attached; the
        // expiry is the month and year joined by a slash.
        if (tripDetails.getPaymentCard() != null) {
            addCustomField(28166021, tripDetails.getPaymentCard().getBrand());
            addCustomField(28221631, tripDetails.getPaymentCard().getLastFourDigits());
            addCustomField(28282301, tripDetails.getPaymentCard().getExpiryMonth() + "/" + tripDetails.getPaymentCard().getExpiryYear());
        }
        addCustomField(28192122, getDeviceInfo());
        addCustomField(28164801,
            "Fensavio v" + AppVersion.getVersionString(FensavioApplication.getInstance()));

        addCustomField(28191752, tripDetails.getDriverName());
        addCustomField(28164541, tripDetails.getDriverPhoneNumber());
        addCustomField(28115371, tripDetails.getSupplierName());
        addCustomField(28181611, tripDetails.getSupplierTripId());
        addCustomField(28193582, reference);
        addCustomField(28166511, notes);
        addCustomField(28191802, tripDetails.getVehicleType());
        addCustomField(28164551, tripDetails.getVehicleRegNumber());
        addCustomField(28247561, tripDetails.getVehicleDescription());

        addCustomField(28165491, formatDate(tripDetails.getCreatedDateTime()));
        addCustomField(28165481, formatDate(tripDetails.getDateScheduled()));
        addCustomField(28192882,
            tripDetails.getEta() != null ? String.valueOf(tripDetails.getEta()) : null);
        // Each status time comes from the first history entry whose status matches, ignoring case,
        // so a repeated status reports the entry that comes first in the list.
        addCustomField(28192912,
            findStatusTime(BookingStatusMapper.BookingStatus.ENROUTE.getApiValue()));
        addCustomField(28165601,
            findStatusTime(BookingStatusMapper.BookingStatus.ARRIVED.getApiValue()));
        addCustomField(28192932,
            findStatusTime(BookingStatusMapper.BookingStatus.POB.getApiValue()));
        addCustomField(28192942,
            findStatusTime(BookingStatusMapper.BookingStatus.COMPLETED.getApiValue()));
        addCustomField(28192952,
            findStatusTime(BookingStatusMapper.BookingStatus.CANCELLED.getApiValue()));
        addCustomField(28165611,
            findStatusTime(BookingStatusMapper.BookingStatus.DECLINED.getApiValue()));
        addCustomField(28207432,
            findStatusTime(BookingStatusMapper.BookingStatus.ACCEPTED.getApiValue()));
        // Zero counts as not given, so no passenger field is sent; this is the case for a
        // TicketDetails built without withPassengerCount.
        if (passengerCount != 0) {
            addCustomField(28192132, Integer.toString(passengerCount));
        }

        return customFields;
    }

    /**
     * Upper-cases the maker and model: maker "maker", model "x1" and SDK 29 give "MAKER X1
     * (Android OS: 29)".
     */
    private static String getDeviceInfo() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;

        return manufacturer.toUpperCase() + " " + model.toUpperCase() + " (Android OS: "
            + sdkVersion
            + ")";
    }

    /**
     * Null and empty values are skipped, and every field that is kept is also written to the info
     * log as its id and value.
     */
    private void addCustomField(long fieldId, String value) {
        if (!TextUtils.isEmpty(value)) {
            CustomField customField = new CustomField(fieldId, value);
            Log.i(LOG_TAG, fieldId + " -> " + value);
            customFields.add(customField);
        }
    }

    /**
     * Null passes through as null. A string that does not fit the pattern makes parseDateTime
     * throw IllegalArgumentException, which is caught neither here nor in buildCustomFields.
     */
    private static String formatDate(String dateTime) {
        return dateTime == null ? null
            : timestampFormatter.parseDateTime(dateTime).toString("dd MMMM yyyy HH:mm:ss");
    }

    /**
     * Returns null when no entry matches, and addCustomField then drops the field.
     */
    private String findStatusTime(String statusKey) {
        for (StatusHistory statusHistory : tripDetails.getStatusHistories()) {
            if (statusHistory.getStatus().equalsIgnoreCase(statusKey)) {
                return formatDate(statusHistory.getDateTime());
            }
        }
        return null;
    }

    /**
     * Only onContentLoaded stores reference. Every outcome, whether success or any error, calls
     * onLookupFinished, so the ticket is still sent when this lookup fails.
     */
    private SupplierContentService.ContentCallback addressCallback = new SupplierContentService.ContentCallback() {

        @Override
        public void onContentLoaded(String address) {
            reference = address;
            onLookupFinished();
        }

        @Override
        public void onError(String code, String message) {
            onLookupFinished();
        }

        @Override
        public void onNetworkError() {
            onLookupFinished();
        }

        @Override
        public void onUnauthorized() {
            onLookupFinished();
        }

        @Override
        public void onForbidden() {
            onLookupFinished();
        }

        @Override
        public void onOtherError() {
            onLookupFinished();
        }

        @Override
        public void onTimeout() {
            onLookupFinished();
        }
    };

    /**
     * Only onContentLoaded stores a value; every other outcome leaves notes as it was.
     */
    private CardsRepository.CmsContentContract.CmsContentCallback vehicleCallback = new CardsRepository.CmsContentContract.CmsContentCallback() {
        @Override public void onContentLoaded(String vehicleInfo) {
            notes = vehicleInfo;
            onLookupFinished();
        }

        // Error outcomes count down too, so a failed vehicle lookup never blocks the ticket.
        @Override public void onError(String code, String message) {
            onLookupFinished();
        }

        @Override public void onNetworkError() {
            onLookupFinished();
        }

        @Override public void onUnauthorized() {
            onLookupFinished();
        }

        @Override public void onForbidden() {
            onLookupFinished();
        }

        @Override public void onOtherError() {
            onLookupFinished();
        }

        @Override public void onTimeout() {
            onLookupFinished();
        }
    };

    /**
     * Replaces every space with an underscore, so "Lost item" becomes "Lost_item"; null and empty
     * strings are returned unchanged.
     */
    private String sanitizeTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.replaceAll(" ", "_") : tag;
    }
}
