/*
 * Tests the feedback entry points against the local helpdesk server. These are the Flutter method
 * channel that opens the ticket list, the list itself, and its refresh behaviour. Each test takes
 * a new email and clears the saved contact, and postTicket creates tickets straight through the
 * helpdesk API. The list shows only tickets for the saved email in GROUP, newest first, loads more
 * pages as it scrolls, and reloads when the create screen reports a new ticket. Other tests cover
 * an empty list, a toast on a failed fetch, and a refresh that drops a request still pending.
 */
package com.obtazo.uicommon.feedback;

import static com.obtazo.uicommon.feedback.HelpdeskCalls.call;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.idleSeconds;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.row;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.texts;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.obtazo.aigc.MainActivity;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.LocalHelpdesk;
import com.obtazo.commonandroid.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Group the list filters on; tickets in other groups or with no group are left out.
     */
    private static final String GROUP = "2043001283548";
    private String mEmail;

    @Before
    public void setUp() {
        LocalHelpdesk.start();
        mEmail = HelpdeskCalls.newEmail();
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(RuntimeEnvironment.getApplication(), null, null, null);
    }

    @Test
    public void feedbackChannelOpensTheListWithTagsAndLog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        final List<Object> replies = new ArrayList<>();
        // Collects every channel reply in call order so all three outcomes can be compared at
        // once.
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { replies.add(value); }
            public void error(String code, String message, Object details) { replies.add("error " + code); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
        HashMap<String, Object> arguments = new HashMap<>(Collections.singletonMap("log", "/data/app.log"));

        // A map with a log path succeeds and opens the list. A bare string argument is answered
        // with error code 1, and an unknown method with notImplemented.
        messenger.invokeMethod("feedback", "freshdesk", arguments, result);
        // Taken right after the first call, before the later calls could start anything.
        Intent opened = shadowOf(main).getNextStartedActivity();
        messenger.invokeMethod("feedback", "freshdesk", "/data/app.log", result);
        messenger.invokeMethod("feedback", "email", arguments, result);

        assertEquals(Arrays.<Object>asList(true, "error 1", "notImplemented"), replies);
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        // The tags and the log path, turned into a file Uri, are passed on to the list.
        assertEquals(Arrays.asList("ANDROID", "Erasee"), opened.getStringArrayListExtra(FeedbackActivity.EXTRA_INITIAL_TAGS));
        assertArrayEquals(new Parcelable[]{Uri.fromFile(new File("/data/app.log"))},
                opened.getParcelableArrayExtra(FeedbackActivity.EXTRA_INITIAL_ATTACHMENTS));
    }

    @Test
    @Config(qualifiers = "w320dp-h220dp")
    public void listShowsTheGroupsTicketsPageByPageOnScrollAndReloadsAfterCreation() throws Exception {
        // Of seven tickets, only Mine 1 to 4 share the saved email and GROUP. Status 3 should read
        // Pending, and 6 is a status the app does not know.
        postTicket(mEmail, "Mine 1", GROUP, 2);
        postTicket(mEmail, "Other group", "7", 2);
        postTicket(mEmail, "Mine 2", GROUP, 3);
        postTicket(mEmail, "No group", null, 2);
        postTicket(mEmail, "Mine 3", GROUP, 6);
        JsonObject mine4 = postTicket(mEmail, "Mine 4", GROUP, 2);
        postTicket(HelpdeskCalls.newEmail(), "Not mine", GROUP, 2);
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(RuntimeEnvironment.getApplication(), "Ann", mEmail, "Bug");

        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.lstTicket);
        // Each retry scrolls 500 px further, so more pages are requested until all four subjects
        // are bound.
        waitUntil(() -> {
            list.scrollBy(0, 500);
            return texts(list, R.id.txtSubject).size() == 4;
        });

        assertEquals(Arrays.asList("Mine 4", "Mine 3", "Mine 2", "Mine 1"), texts(list, R.id.txtSubject));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapperHeader).getVisibility());
        View pending = row(list, 2);
        assertEquals("Pending", ((TextView) pending.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(R.mipmap.common_pending, shadowOf(((ImageView) pending.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // a status the app does not know: no text, the Open icon
        View custom = row(list, 1);
        assertEquals("", ((TextView) custom.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(R.mipmap.common_open, shadowOf(((ImageView) custom.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        // Row 0 passes Mine 4 to the detail screen as JSON. The trailing comma in the match keeps
        // a longer id with the same leading digits from matching.
        row(list, 0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(TicketDetailActivity.EXTRA_INITIAL_TICKET)
                .contains("\"id\":" + mine4.get("id") + ","));

        shadowOf(activity).clickMenuItem(R.id.action_create_feedback);
        // Mine 5 is posted while the create screen is open. Its OK result with the created flag
        // must make the list reload and show it on top.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        postTicket(mEmail, "Mine 5", GROUP, 2);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("result_key_ticket_created", true));
        idleSeconds(1);
        waitUntil(() -> texts(list, R.id.txtSubject).contains("Mine 5"));
        assertEquals("Mine 5", texts(list, R.id.txtSubject).get(0));
    }

    @Test
    public void noSavedEmailGivesAnEmptyListAndAFailedFetchAToast() throws Exception {
        // With no saved email, the list shows a single no-content row and refreshing stops.
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idleSeconds(1);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresher)).isRefreshing());
        RecyclerView list = activity.findViewById(R.id.lstTicket);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.common_feedback_no_content), ((TextView) row(list, 0)).getText().toString());

        // A ticket the app cannot read (its name is an object) makes the fetch fail.
        call("api/v2/tickets", "{\"email\":\"" + mEmail + "\",\"subject\":\"S\",\"description\":\"D\",\"name\":{}}");
        // Saving the email makes the next refresh query the server, where the unreadable ticket
        // fails the fetch.
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(activity, "Ann", mEmail, "Bug");
        activity.onRefresh();
        idleSeconds(1);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.common_feedback_fetch_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshDropsTheRequestStillPending() throws Exception {
        postTicket(mEmail, "Mine 1", GROUP, 2);
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(RuntimeEnvironment.getApplication(), "Ann", mEmail, "Bug");
        // The TestScheduler holds every io task until triggerActions, so both the first load and
        // the refresh stay pending and the spinner keeps showing.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            idleSeconds(1);
            activity.onRefresh();
            idleSeconds(1);
            SwipeRefreshLayout refresher = activity.findViewById(R.id.swipeRefresher);
            assertTrue(refresher.isRefreshing());

            // Running the held work must end refreshing and show Mine 1 only once, since the
            // dropped request adds nothing.
            io.triggerActions();
            waitUntil(() -> !refresher.isRefreshing());
            assertEquals(Arrays.asList("Mine 1"), texts(activity.findViewById(R.id.lstTicket), R.id.txtSubject));
        } finally {
            // reset restores the default scheduler handlers so later tests use real io threads.
            RxJavaPlugins.reset();
        }
    }

    /**
     * Creates a ticket through the API and returns the server's JSON. A null group is concatenated
     * as the text null, which gives a JSON null group_id.
     */
    private static JsonObject postTicket(String email, String subject, String group, int status) throws Exception {
        return (JsonObject) call("api/v2/tickets", "{\"email\":\"" + email + "\",\"subject\":\"" + subject
                + "\",\"description\":\"Text\",\"group_id\":" + group + ",\"status\":" + status + "}");
    }
}
