/*
 * Opens UserProfileActivity in mode 2, whose view holds the About links, clicks one link and
 * follows the LegalInfoActivity it starts. One test checks the title, the locale-specific page
 * URL, and that after idling the web view is visible and the progress bar gone. The other test
 * calls the installed WebViewClient directly to check how a link inside the page is handled.
 */
package com.fensavio.app.presentation.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.profile.UserProfileActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

/** The legal pages as the About screen opens them, each in the web view in the user's language. */
@RunWith(RobolectricTestRunner.class)
public class LegalInfoActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void legalInformationOpensInTheWebView() {
        LegalInfoActivity screen = openFromAbout(R.id.tv_legal_info);

        assertEquals("Legal Information", screen.getTitle().toString());
        WebView page = screen.findViewById(R.id.web_view);
        // The URL embeds Locale.getDefault() between the host and the policy name, so the page
        // follows the device's language.
        assertEquals("https://policies.example/" + Locale.getDefault() + "/legal", shadowOf(page).getLastLoadedUrl());
        // Idling lets pending work run before the web view's and the progress bar's visibility are
        // checked.
        app.idleFor(800);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_progress_bar).getVisibility());
    }

    @Test
    public void aLinkInThePageOpensInTheViewOnce() {
        LegalInfoActivity screen = openFromAbout(R.id.tv_promo_legal);
        WebView page = screen.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(page);

        // Returning true tells WebView that the client has handled the URL. The shadow's last
        // loaded URL shows that the client loaded the link into the same view itself.
        boolean handled = shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://policies.example/cookies");
        // the page loads the link itself, so the view must not load it a second time
        assertTrue(handled);
        assertEquals("https://policies.example/cookies", shadow.getLastLoadedUrl());
    }

    private LegalInfoActivity openFromAbout(int entry) {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        // Mode 2 gives the About view of UserProfileActivity, the same screen that the drawer's
        // About entry opens.
        UserProfileActivity about = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.Builder.newBuilder().withMode(2).createIntent(app.app())).setup().get();
        about.findViewById(entry).performClick();
        return app.follow(about, LegalInfoActivity.class);
    }
}
