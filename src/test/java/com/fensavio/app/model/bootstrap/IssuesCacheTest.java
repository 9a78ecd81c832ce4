/*
 * Checks that IssuesCache reads the report screen's issue tree from the app's assets and then
 * keeps it. The read has not finished when getInstance returns, so the test polls getIssues until
 * the list is there, then checks the tree's shape and that a second getInstance hands back the
 * same list object.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The issue tree of the report screen, read from assets/issues.json and then kept. */
@RunWith(RobolectricTestRunner.class)
public class IssuesCacheTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void theIssuesAreReadFromTheAssetsOnFirstUseAndKept() {
        IssuesCache cache = IssuesCache.getInstance(app.app());

        app.waitUntil(() -> cache.getIssues() != null);
        List<Issue> issues = cache.getIssues();
        assertEquals(3, issues.size());
        assertEquals("A problem with my trip", issues.get(0).getTitle());
        assertEquals(3, issues.get(0).getSubIssues().size());
        // The second sub-issue of the first issue is one that asks the user for a description.
        assertTrue(issues.get(0).getSubIssues().get(1).getRequiresDescription());
        assertEquals("other", issues.get(2).getId());

        // assertSame rather than assertEquals: the kept list itself comes back, not a second read.
        assertSame(issues, IssuesCache.getInstance(app.app()).getIssues());
    }
}
