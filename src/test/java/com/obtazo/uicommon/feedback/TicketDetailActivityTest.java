/*
 * Drives TicketDetailActivity under Robolectric against the local helpdesk, which is started
 * before each test. The first test creates a ticket through TicketMethods and posts to it directly
 * with HelpdeskCalls. It then opens the screen from the intent FeedbackManager starts on a plain
 * host activity, and checks the conversation rows, the reply validation and a successful send,
 * both on screen and on the server. The second test gives the screen a ticket id the helpdesk is
 * expected not to have, and checks that the load and send failures show toasts without losing the
 * typed reply. Waits combine advances of the main looper clock with HelpdeskCalls.waitUntil, which
 * polls in real time for up to 10 s.
 */
package com.obtazo.uicommon.feedback;

import static com.obtazo.uicommon.feedback.HelpdeskCalls.call;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.idleSeconds;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.texts;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.LocalHelpdesk;
import com.obtazo.commonandroid.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {
    /**
     * Item view types the conversation adapter is expected to give agent rows and customer rows.
     */
    private static final int AGENT = 100;
    private static final int CUSTOMER = 101;
    private static final String REPLY = "Thanks, it works again after the update.";

    @Before
    public void setUp() {
        LocalHelpdesk.start();
    }

    @Test
    public void publicConversationsShowAsCustomerOrAgentRowsAndAReplyIsSent() throws Exception {
        // blockingFirst waits for the first item of the create observable, so the ticket exists
        // with its server id before anything is posted to its path.
        TicketEntity ticket = TicketMethods.getInstance().getCreateTicketObservable(null, new TicketEntity(
                HelpdeskCalls.newEmail(), "Ann", "Crash", "<div>It crashes</div>", null, null), null).blockingFirst();
        String path = "api/v2/tickets/" + ticket.getId() + "/";
        call(path + "reply", "{\"body\":\"<p>Please update</p>\"}");
        // A private note; the row assertions below expect it not to appear in the list.
        call(path + "notes", "{\"body\":\"Known bug\",\"private\":true}");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is built from the intent this call starts on host, so the test covers the
        // extras FeedbackManager puts into it.
        FeedbackManager.getInstance().showFeedbackDetailActivity(host, ticket);
        final TicketDetailActivity activity = Robolectric.buildActivity(TicketDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView list = activity.findViewById(R.id.lstConversation);
        // Advances the main looper clock by one second, so that work the screen posted with a
        // delay runs before polling starts.
        idleSeconds(1);
        waitUntil(() -> texts(list, R.id.txtBody).size() >= 2);
        // Two rows: the ticket description with its HTML tags gone, then the agent reply; the
        // private note is not among them.
        assertEquals(Arrays.asList("It crashes", "Please update"), texts(list, R.id.txtBody));
        assertEquals(CUSTOMER, list.getAdapter().getItemViewType(0));
        assertEquals(AGENT, list.getAdapter().getItemViewType(1));

        final EditText reply = activity.findViewById(R.id.edit_content);
        reply.setText("Thanks");
        activity.findViewById(R.id.btnSend).performClick();
        // "Thanks" is refused as too short, and the character-count error is set on the field.
        assertEquals(activity.getString(R.string.common_feedback_validate_message_incorrect_characters_count), reply.getError().toString());

        reply.setText(REPLY);
        activity.findViewById(R.id.btnSend).performClick();
        // The field empties once the send succeeds, which ends the wait; the second test shows
        // that a failed send keeps the text, which would time out here.
        waitUntil(() -> reply.getText().length() == 0);
        assertEquals(Arrays.asList("It crashes", "Please update", REPLY), texts(list, R.id.txtBody));
        assertEquals(CUSTOMER, list.getAdapter().getItemViewType(2));
        // per_page=9 leaves room for every entry, so paging does not cut the count; the server
        // holds one more entry than the two posted above.
        assertEquals(3, call(path + "conversations?per_page=9", null).getAsJsonArray().size());
    }

    @Test
    public void unknownTicketShowsFetchAndSendFailuresAndKeepsTheReply() throws Exception {
        // The extra carries hand-written ticket JSON; id 987654 is expected to be unknown to the
        // local helpdesk, so both the fetch and the send fail.
        final TicketDetailActivity activity = Robolectric.buildActivity(TicketDetailActivity.class, new Intent().putExtra(
                TicketDetailActivity.EXTRA_INITIAL_TICKET, "{\"id\":987654,\"requester_id\":5,\"subject\":\"Gone\"}")).setup().get();
        idleSeconds(1);
        // The fetch failure shows up as a toast rather than as rows; counting toasts tells this
        // failure apart from the send failure later.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.common_feedback_fetch_failed), ShadowToast.getTextOfLatestToast());

        EditText reply = activity.findViewById(R.id.edit_content);
        reply.setText(REPLY);
        activity.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.common_feedback_send_failed), ShadowToast.getTextOfLatestToast());
        // After the failed send, the typed reply stays in the field and the progress overlay is
        // hidden again.
        assertEquals(REPLY, reply.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.wrapperProgress).getVisibility());
    }
}
