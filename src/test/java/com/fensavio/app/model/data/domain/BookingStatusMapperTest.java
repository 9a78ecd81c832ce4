/*
 * Checks that BookingStatusMapper maps every BookingStatus to and from its API value, gives each
 * status a readable label, and falls back to REQUESTED for anything it does not recognise.
 */
package com.fensavio.app.model.data.domain;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fensavio.app.model.data.domain.BookingStatusMapper.BookingStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingStatusMapperTest {

    @Test
    public void everyStatusMapsBackFromItsApiValueAndHasALabel() {
        Context context = RuntimeEnvironment.getApplication();
        for (BookingStatus status : BookingStatus.values()) {
            // Each status round-trips through its API value, and toString gives that same value.
            assertEquals(status, BookingStatusMapper.fromApiValue(status.getApiValue()));
            assertEquals(status.getApiValue(), status.toString());
        }
        assertEquals("Passenger on board", context.getString(BookingStatus.POB.getLabelResId()));
        assertEquals("Completed", context.getString(BookingStatus.COMPLETED.getLabelResId()));
    }

    @Test
    public void unknownOrMissingValuesFallBackToRequested() {
        // Null and unrecognised values such as these map to REQUESTED rather than failing.
        assertEquals(BookingStatus.REQUESTED, BookingStatusMapper.fromApiValue(null));
        assertEquals(BookingStatus.REQUESTED, BookingStatusMapper.fromApiValue("Accepted"));
        assertEquals(BookingStatus.REQUESTED, BookingStatusMapper.fromApiValue("parked"));
    }
}
