package com.fensavio.app.testing;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The support requests the Zendesk stand-in has kept, as the support desk would see them. */
public final class SupportDesk {

    private SupportDesk() {
    }

    @SuppressWarnings("unchecked")
    public static List<CreateRequest> requests() {
        try {
            Field field = ZendeskRequestProvider.class.getDeclaredField("requests");
            field.setAccessible(true);
            List<CreateRequest> requests = (List<CreateRequest>) field.get(null);
            synchronized (requests) {
                return new ArrayList<>(requests);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The newest request whose subject starts so, or null. */
    public static CreateRequest latest(String subjectStart) {
        List<CreateRequest> requests = requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getSubject().startsWith(subjectStart)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** The values of the request's custom fields. */
    public static List<String> values(CreateRequest request) {
        List<String> values = new ArrayList<>();
        for (CustomField field : request.getCustomFields()) {
            values.add(field.getValue());
        }
        return values;
    }
}
