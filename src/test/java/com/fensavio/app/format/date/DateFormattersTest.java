/*
 * Fixes the default locale to US and the Joda default zone to UTC, then checks the three
 * DateFormatters output formats. Both defaults are saved first and restored afterwards. The short
 * and long formatters convert the stated offset into the device zone. The ISO formatter keeps the
 * wall-clock time and ignores the offset. Unreadable input gives an empty string.
 */
package com.fensavio.app.format.date;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class DateFormattersTest {

    private Locale defaultLocale;
    private DateTimeZone defaultZone;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        defaultZone = DateTimeZone.getDefault();
        Locale.setDefault(Locale.US);
        // UTC makes the device zone predictable, so converted times can be asserted exactly.
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
        DateTimeZone.setDefault(defaultZone);
    }

    @Test
    public void shortAndLongFormatsConvertTheOffsetToTheDeviceZone() {
        // 15:07 at +0100 is 14:07 UTC, which prints as 2:07 PM with the zone set to UTC.
        assertEquals("05 Mar 2016, 2:07 PM",
                DateFormatters.shortDateFormatter().format("2016-03-05T15:07:00.000000+0100"));
        assertEquals("05 March 2016, 2:07 PM",
                DateFormatters.longDateFormatter().format("2016-03-05T15:07:00.000000+0100"));
    }

    @Test
    public void isoFormatKeepsTheWallClockTimeWhateverTheOffset() {
        // With +01:00, with -05:00 and with no offset, the ISO formatter prints 3:07 PM, the time
        // as written.
        assertEquals("05 Mar 2016, 3:07 PM",
                DateFormatters.isoDateFormatter().format("2016-03-05T15:07:00.000000+01:00"));
        assertEquals("05 Mar 2016, 3:07 PM",
                DateFormatters.isoDateFormatter().format("2016-03-05T15:07:00.000000-05:00"));
        assertEquals("05 Mar 2016, 3:07 PM",
                DateFormatters.isoDateFormatter().format("2016-03-05T15:07:00.000000"));
    }

    @Test
    public void unreadableDatesGiveAnEmptyText() {
        assertEquals("", DateFormatters.shortDateFormatter().format(null));
        assertEquals("", DateFormatters.longDateFormatter().format("yesterday"));
        // A "Z" suffix is not accepted by the ISO formatter, and a bare year is too short to
        // parse; both give "".
        assertEquals("", DateFormatters.isoDateFormatter().format("2016-03-05T15:07:00.000000Z"));
        assertEquals("", DateFormatters.isoDateFormatter().format("2016"));
        assertEquals("", DateFormatters.isoDateFormatter().format(null));
    }
}
