/*
 * Checks two helper behaviours against Robolectric's application context: saved contact details
 * read back joined by vertical bars, and a next-page link header turned into its query parameters.
 */
package com.obtazo.commonandroid.Freshdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FreshdeskHelperTest {

    @Test
    public void savedNameEmailSubjectReadBackAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        FreshdeskHelper helper = FreshdeskHelper.getInstance();

        helper.saveNameEmailSubjectToPrefs(context, "Ann", "ann@mail.example", "Crash");
        assertEquals("Ann|ann@mail.example|Crash", helper.getNameEmailFromPrefs(context));
        assertEquals("ann@mail.example", helper.getCachedData(context).getEmailAddress());
        // With a null context the email is still returned, so the data loaded by the call above is
        // expected to serve a null context too.
        assertEquals("ann@mail.example", helper.getCachedData(null).getEmailAddress());

        // Saving with a null email clears the stored record: both readers then return null.
        helper.saveNameEmailSubjectToPrefs(context, "Ann", null, "Crash");
        assertNull(helper.getNameEmailFromPrefs(context));
        assertNull(helper.getCachedData(context));
    }

    @Test
    public void nextLinkGivesQueryOfNextPage() {
        Map<String, Object> query = FreshdeskHelper.getInstance().getNextLinkQueryMap(
                "<http://127.0.0.1:8765/api/v2/tickets?email=ann@mail.example&updated_since=2018-08-17&page=2&per_page=30>; rel=\"next\"");

        assertEquals(4, query.size());
        assertEquals("ann@mail.example", query.get("email"));
        assertEquals("2018-08-17", query.get("updated_since"));
        // Page numbers come back as strings, not numbers.
        assertEquals("2", query.get("page"));
        assertEquals("30", query.get("per_page"));
        // A null header yields an empty map rather than null.
        assertTrue(FreshdeskHelper.getInstance().getNextLinkQueryMap(null).isEmpty());
    }
}
