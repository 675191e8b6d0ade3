/*
 * Exercises the ticket calls against the local helpdesk server: creation, listing, paging through
 * link headers, attachments and updates. The server is shared across tests, so each test uses its
 * own random email and queries by it, which keeps other tests' tickets out of its lists.
 * Observer-based calls run their requests on io threads and deliver on the main looper, which
 * Robolectric keeps paused, so deliverOnMain idles that looper by hand.
 */
package com.obtazo.commonandroid.Freshdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtazo.commonandroid.LocalHelpdesk;
import com.obtazo.helpdesk.HelpdeskServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.TestObserver;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TicketMethodsTest {

    private HelpdeskServer mServer;
    private String mEmail;

    @Before
    public void setUp() {
        mServer = LocalHelpdesk.start();
        mEmail = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    private TicketEntity newTicket(String subject) {
        return new TicketEntity(mEmail, "Ann", subject, "<div>Crash on start</div>", Arrays.asList("ANDROID", "aigc"), null);
    }

    /** Runs the paused main looper until the observer ends, while io threads do the requests. */
    private static <T> T deliverOnMain(TestObserver<T> observer) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Loops until the observer has either completed or failed, failing the test after ten
        // seconds; the short sleep gives the io threads time to answer.
        while (observer.completions() + observer.errorCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        observer.assertNoErrors();
        // Throws if the observer completed without emitting a value.
        return observer.values().get(0);
    }

    @Test
    public void createTicketAndGetTicketsDeliverOnMainThread() throws Exception {
        // Synchronized because callbacks are recorded from whichever thread runs them.
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        Consumer<Disposable> none = d -> { };
        Action finished = () -> threads.add(Thread.currentThread());

        TestObserver<TicketEntity> created = new TestObserver<TicketEntity>() {
            @Override
            public void onNext(TicketEntity t) {
                threads.add(Thread.currentThread());
                super.onNext(t);
            }
        };
        // Created with the application context and no attachments; none ignores the subscription,
        // and finished records the thread of the finish action.
        TicketMethods.getInstance().createTicket(RuntimeEnvironment.getApplication(), created, newTicket("First"), null, none, finished);
        TicketEntity ticket = deliverOnMain(created);
        assertNotNull(ticket.getId());
        assertNotNull(ticket.getUserId());
        // The description was sent as HTML, and the created ticket reports its plain text without
        // the div tags.
        assertEquals("Crash on start", ticket.getDescription_text());
        assertEquals(TicketEntity.STATUS.Open, ticket.getStatus());

        Map<String, Object> query = new HashMap<>();
        query.put("email", mEmail);
        TestObserver<Response<List<TicketEntity>>> listed = new TestObserver<>();
        TicketMethods.getInstance().getTickets(listed, query, none, finished);
        Response<List<TicketEntity>> page = deliverOnMain(listed);
        assertEquals(ticket.getId(), page.body().get(0).getId());
        assertEquals(Long.valueOf(2043001283548L), page.body().get(0).getGroup_id());

        for (Thread thread : threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
        // Three records: the creation's onNext plus the finish action of each of the two calls;
        // the listing observer does not record its onNext.
        assertEquals(3, threads.size());
    }

    @Test
    public void allTicketsFollowLinkHeaderToLastPage() throws Exception {
        for (int i = 0; i < 5; i++) {
            TicketMethods.getInstance().getCreateTicketObservable(null, newTicket("Ticket " + i), null).blockingFirst();
        }
        Map<String, Object> query = new HashMap<>();
        query.put("email", mEmail);
        query.put("updated_since", "2018-08-17");

        List<Response<List<TicketEntity>>> pages = TicketMethods.getInstance().getAllTicketsObservable(query)
                .toList().blockingGet();

        // Five tickets at two rows a page give pages of 2, 2 and 1; only the last page lacks a
        // next link.
        assertEquals(3, pages.size());
        assertNotNull(pages.get(1).headers().get("link"));
        assertNull(pages.get(2).headers().get("link"));
        List<String> subjects = new ArrayList<>();
        for (Response<List<TicketEntity>> page : pages) {
            for (TicketEntity ticket : page.body()) {
                subjects.add(ticket.getSubject());
            }
        }
        // Across the pages, tickets come newest first.
        assertEquals(Arrays.asList("Ticket 4", "Ticket 3", "Ticket 2", "Ticket 1", "Ticket 0"), subjects);
    }

    @Test
    public void ticketWithAttachmentIsSentAsMultipartForm() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});

        TicketEntity ticket = TicketMethods.getInstance().getCreateTicketObservable(RuntimeEnvironment.getApplication(),
                newTicket("With file"), Collections.singletonList(Uri.fromFile(file))).blockingFirst();
        // Updating with the created ticket's update form must keep the same id.
        TicketEntity updated = TicketMethods.getInstance().getUpdateTicketObservable(ticket.getUpdateTicket()).blockingFirst();
        assertEquals(ticket.getId(), updated.getId());

        // The stored ticket is fetched as raw JSON straight from the server, bypassing
        // TicketMethods, to see exactly what the request sent.
        String json = new OkHttpClient().newCall(new Request.Builder().url(mServer.getUrl() + "api/v2/tickets/" + ticket.getId()).build())
                .execute().body().string();
        JsonObject stored = new JsonParser().parse(json).getAsJsonObject();
        assertEquals("screenshot.png", stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
        // Size 4 matches the four bytes written, so the file content itself was uploaded.
        assertEquals(4, stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("size").getAsInt());
        // Tags keep their order and case.
        assertEquals("[\"ANDROID\",\"aigc\"]", stored.getAsJsonArray("tags").toString());
        assertEquals("Mobile Apps", stored.getAsJsonObject("custom_fields").get("cf_version").getAsString());
        assertEquals(2043001283548L, stored.get("group_id").getAsLong());
        assertEquals(mEmail, stored.get("email").getAsString());
    }
}
