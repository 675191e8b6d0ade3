/*
 * Walks the error-report path against the local helpdesk: a ticket with an invalid email is
 * rejected with HTTP 400, and its error body is parsed. A report built from it is posted
 * synchronously and must reach the server unchanged. The report time is then stored in preferences
 * and checked against the configured window.
 */
package com.obtazo.commonandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Freshdesk.ErrorEntity;
import com.obtazo.commonandroid.Freshdesk.NeroReportedErrorEntity;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.helpdesk.HelpdeskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private static final String KEY = "COMMON_PREFERENCE_KEY_FRESHDESK_MILLSTIME_TO_SEND_ERRORREPORT_INVALID_PARAMS";

    @Test
    public void rejectedTicketIsReportedAndReportTimeKept() throws Exception {
        HelpdeskServer server = LocalHelpdesk.start();
        // Preferences must be initialised before commitLong and getLong below.
        PreferenceUtility.init(RuntimeEnvironment.getApplication());
        List<String> tags = Collections.singletonList("ANDROID");

        Throwable thrown = TicketMethods.getInstance().getCreateTicketObservable(null,
                new TicketEntity("not-an-email", "Ann", "Crash", "<div>Crash on start</div>", tags, null), null)
                .test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        // The cast and errors().get(0) fail the test if the call succeeded or failed in any way
        // other than an HTTP error.
        HttpException rejected = (HttpException) thrown;
        assertEquals(400, rejected.code());
        ErrorEntity error = new Gson().fromJson(rejected.response().errorBody().string(), ErrorEntity.class);
        assertEquals("Validation failed", error.description);

        // The server is shared by all test classes, so reports already held are counted and the
        // new one is looked up by that index.
        int before = server.getErrorReports().size();
        String json = new Gson().toJson(new NeroReportedErrorEntity("not-an-email", 400, error, tags));
        assertTrue(OkHttpClientManager.postSync(Configuration.URL_NERO_ERROR_REPORT, null, json).isSuccessful());
        assertEquals(json, server.getErrorReports().get(before));

        long sentAt = System.currentTimeMillis();
        PreferenceUtility.commitLong(KEY, sentAt);
        assertEquals(sentAt, PreferenceUtility.getLong(KEY, 0L));
        // Holds as long as the configured span exceeds the few milliseconds that pass after
        // storing.
        assertTrue(System.currentTimeMillis() - PreferenceUtility.getLong(KEY, 0L) <= Configuration.TimeSpanMillsToSendErrorReportForFreshdesk);
    }
}
