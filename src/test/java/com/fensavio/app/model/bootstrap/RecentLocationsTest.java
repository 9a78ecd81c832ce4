/*
 * Checks that RecentLocations keeps at most ten locations, newest first, with a reused one moved
 * to the front, and that this order survives a restart. The test fills the store, saves it, then
 * clears the singleton by reflection so that a new store must read what was saved. The listener is
 * set before init, since init reports its outcome through that listener. The save finishes in the
 * background, so the restart retries until a read succeeds.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The recent locations kept on the device: at most ten, newest first, a reused one moved to the front. */
@RunWith(RobolectricTestRunner.class)
public class RecentLocationsTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void theTenNewestAreKeptNewestFirstAcrossARestart() throws Exception {
        RecentLocations recent = RecentLocations.getInstance();
        Calls calls = new Calls();
        recent.setListener(calls.of(RecentLocations.RecentLocationsListener.class));
        recent.init();
        // init on an empty store ends in onLoadFailed, which is waited out before any add.
        calls.await(app, "onLoadFailed"); // nothing saved yet
        // Twelve places push the two oldest out of the ten kept; re-adding 7 then moves it to the
        // front, giving 7, 12, 11, 10, 9, 8, 6, 5, 4, 3.
        for (int i = 1; i <= 12; i++) {
            recent.add(place(i));
        }
        recent.add(place(7));

        recent.save();

        assertEquals(names(7, 12, 11, 10, 9, 8, 6, 5, 4, 3), names(restart()));
    }

    /**
     * A new process starts the store as the address screen does (listener, then init) and gets what was saved;
     * the write runs in the background, so a read that finds it unfinished is tried again.
     */
    private List<Location> restart() throws ReflectiveOperationException {
        Field instance = RecentLocations.class.getDeclaredField("instance");
        instance.setAccessible(true);
        while (true) {
            // Clearing the static instance makes the next getInstance build a new store that has
            // to read from storage.
            instance.set(null, null);
            Calls calls = new Calls();
            RecentLocations recent = RecentLocations.getInstance();
            recent.setListener(calls.of(RecentLocations.RecentLocationsListener.class));
            recent.init();
            // Waits for whichever callback comes first after init.
            app.waitUntil(() -> !calls.all().isEmpty());
            // A first callback other than onLocationsLoaded means the write had not yet finished,
            // so the loop builds a fresh store and reads again.
            if (calls.all().get(0).equals("onLocationsLoaded")) {
                @SuppressWarnings("unchecked")
                List<Location> loaded = (List<Location>) calls.named("onLocationsLoaded").get(0)[0];
                return loaded;
            }
        }
    }

    /** A location as the server describes one. */
    private static Location place(int i) {
        // Each place gets its own latitude, 51.5 followed by i as two digits (7 gives 51.507), and
        // the name "Place i"; Locale.US keeps the decimal point a dot.
        return new Gson().fromJson(String.format(Locale.US,
                "{\"latitude\":51.5%02d,\"longitude\":-0.12,\"long_name\":\"Place %d\",\"type\":\"address\"}", i, i),
                Location.class);
    }

    /**
     * The names as place(i) gives them, in the order asked for.
     */
    private static List<String> names(int... numbers) {
        List<String> names = new ArrayList<>();
        for (int i : numbers) {
            names.add("Place " + i);
        }
        return names;
    }

    private static List<String> names(List<Location> locations) {
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            // Locations are compared by long name only, the one field that differs from place to
            // place.
            names.add(location.getLongName());
        }
        return names;
    }
}
