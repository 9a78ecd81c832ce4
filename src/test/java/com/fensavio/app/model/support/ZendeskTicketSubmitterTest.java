/*
 * Submits a support ticket for a booked trip through ZendeskTicketSubmitter and inspects the
 * CreateRequest that reaches the Zendesk request provider. The trip, config and user details are
 * loaded first, because the ticket draws its subject, tags and custom fields from them. The
 * callback records success or error, and lastTicket reads the provider's kept requests by
 * reflection.
 */
package com.fensavio.app.model.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The support ticket for a trip, as the Zendesk stand-in keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ZendeskTicketSubmitterTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void theTicketCarriesTheTripTheUserAndBothLookUps() throws Exception {
        TripDetails trip = new Trips(app).bookNow("ann@example.com");
        // The config and user details must be cached before submitting, since the ticket takes
        // values from them.
        ConfigManager.getInstance().load("en_GB", null);
        UserManager.getInstance().refreshUserData();
        app.waitUntil(() -> ConfigManager.getInstance().getConfig() != null
                && UserManager.getInstance().getUserDetails() != null);
        // A one-element array lets the anonymous callback record the outcome from inside.
        String[] outcome = new String[1];

        new ZendeskTicketSubmitter(new TicketCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        }).submit(new TicketDetails.Builder().withTripDetails(trip).withSubject("Lost item")
                .withDescription("A black umbrella on the back seat").withPassengerCount(2).build());

        app.waitUntil(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
        CreateRequest ticket = lastTicket();
        // The subject is the one chosen, followed by the supplier in brackets and a trailing
        // space.
        assertEquals("Lost item (Capital Cars) ", ticket.getSubject());
        assertEquals("A black umbrella on the back seat", ticket.getDescription());
        // The tags are the supplier name and the subject, with spaces replaced by underscores and
        // the supplier first.
        assertEquals(Arrays.asList("Capital_Cars", "Lost_item"), ticket.getTags());
        // The custom fields are keyed by id so that each value can be checked whatever their
        // order.
        Map<Long, String> fields = new HashMap<>();
        for (CustomField field : ticket.getCustomFields()) {
            fields.put(field.getId(), field.getValue());
        }
        assertEquals(trip.getTripId(), fields.get(28115361L));
        assertEquals("Ann Lee", fields.get(28192042L));
        assertEquals("ann@example.com", fields.get(28164781L));
        assertEquals("2", fields.get(28192132L));
        // the supplier's terms (reference) and full terms (notes), looked up before the ticket is built
        assertTrue(fields.get(28193582L), fields.get(28193582L).contains("Capital Cars: cancellation policy"));
        // The assertion message is the field's whole value, so a failure shows what was actually
        // sent.
        assertTrue(fields.get(28166511L), fields.get(28166511L).contains("Fares"));
    }

    private static CreateRequest lastTicket() throws ReflectiveOperationException {
        // requests is a static field, hence get(null); its last element is the ticket just
        // submitted.
        Field requests = ZendeskRequestProvider.class.getDeclaredField("requests");
        requests.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CreateRequest> kept = (List<CreateRequest>) requests.get(null);
        return kept.get(kept.size() - 1);
    }
}
