/*
 * Opens About (UserProfileActivity in mode 2), taps the licences link and follows LicenceActivity.
 * It then compares the screen's list with the library and url string arrays. The container must
 * hold one child per library name. Tapping the card at index 1 must start an ACTION_VIEW intent
 * for the URL at the same index, so the two arrays are treated as parallel.
 */
package com.fensavio.app.presentation.licence;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.presentation.profile.UserProfileActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open-source licences as the About screen opens them: one card a library, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void listsEveryLibraryAndOpensItsPage() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        UserProfileActivity about = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.Builder.newBuilder().withMode(2).createIntent(app.app())).setup().get();
        about.findViewById(R.id.tv_open_source_licences).performClick();
        LicenceActivity screen = app.follow(about, LicenceActivity.class);

        String[] libraries = screen.getResources().getStringArray(R.array.library);
        String[] urls = screen.getResources().getStringArray(R.array.url);
        ViewGroup list = screen.findViewById(R.id.licence_container);
        // The container must hold one child per array entry, so an extra or a missing card makes
        // the counts differ.
        assertEquals(libraries.length, list.getChildCount());
        assertTrue(visibleTexts(screen).contains(libraries[1]));

        // Index 1 rather than 0 shows that the card's position, and not merely the first entry,
        // selects the URL.
        list.getChildAt(1).findViewById(R.id.cv_licence).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(urls[1], page.getDataString());
    }
}
