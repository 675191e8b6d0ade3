/*
 * Drives the ticket form against the local helpdesk server. Each test uses a fresh email and
 * starts with the saved name, email and subject cleared. Tests cover field validation errors, a
 * successful send whose ticket is read back from the server, a rejected send that keeps the input
 * and files one error report, and picking, removing and restoring a screenshot across recreation.
 * Sends complete asynchronously, so tests use waitUntil for the view or toast change that marks
 * the end before asserting.
 */
package com.obtazo.uicommon.feedback;

import static com.obtazo.uicommon.feedback.HelpdeskCalls.call;
import static com.obtazo.uicommon.feedback.HelpdeskCalls.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.LocalHelpdesk;
import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;
import com.obtazo.helpdesk.HelpdeskServer;
import com.obtazo.uicommon.view.AttachmentListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTicketActivityTest {
    /**
     * Long enough for the length check, unlike the 9-character text used in the validation test.
     */
    private static final String MESSAGE = "The app closes when I open a photo.";
    private HelpdeskServer mServer;
    private String mEmail;

    @Before
    public void setUp() {
        mServer = LocalHelpdesk.start();
        PreferenceUtility.init(RuntimeEnvironment.getApplication());
        // A new email per test keeps tickets from other tests out of the server queries by email.
        mEmail = HelpdeskCalls.newEmail();
        // Clearing the saved contact lets tests assert exactly what a send stores, or that nothing
        // was stored.
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(RuntimeEnvironment.getApplication(), null, null, null);
    }

    @Test
    public void fieldErrorsShowOnTheFieldsAndNothingIsSent() {
        CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // Every field is invalid: a malformed email, an empty name and subject, and a 9-character
        // message.
        fill(activity, "ann@mail", "", "", "Too short");
        shadowOf(activity).clickMenuItem(R.id.action_send_feedback);

        assertError(activity, R.id.edit_email_address, R.string.common_feedback_validate_email_error);
        assertError(activity, R.id.edit_username, R.string.common_feedback_validate_name_error);
        assertError(activity, R.id.edit_subject, R.string.common_feedback_validate_subject_error);
        assertError(activity, R.id.edit_content, R.string.common_feedback_validate_message_incorrect_characters_count);
        // Nothing is saved when validation fails, so the cleared value still reads as null.
        assertNull(FreshdeskHelper.getInstance().getNameEmailFromPrefs(activity));
    }

    @Test
    public void validFormCreatesTheTicketWithTheLogThenShowsTheResultAndFinishes() throws Exception {
        // A real file in the cache dir is attached so its name can be checked on the stored
        // ticket.
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.log");
        Files.write(log.toPath(), "log line".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTicketActivity.class)
                .putStringArrayListExtra(CreateTicketActivity.EXTRA_INITIAL_TAGS, new ArrayList<>(Arrays.asList("ANDROID", "Erasee")))
                .putExtra(CreateTicketActivity.EXTRA_INITIAL_ATTACHMENTS, new Uri[]{Uri.fromFile(log)});
        final CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class, intent).setup().get();
        fill(activity, mEmail, "Ann", "Crash", MESSAGE);
        shadowOf(activity).clickMenuItem(R.id.action_send_feedback);
        // wrapperResult turning visible marks the end of the send.
        waitUntil(() -> activity.findViewById(R.id.wrapperResult).getVisibility() == View.VISIBLE);

        // The saved value joins name, email and subject with '|'.
        assertEquals("Ann|" + mEmail + "|Crash", FreshdeskHelper.getInstance().getNameEmailFromPrefs(activity));
        JsonObject ticket = call("api/v2/tickets?email=" + mEmail, null).getAsJsonArray().get(0).getAsJsonObject();
        // The description must end with the translated title and message appended after the
        // original text, separated by <br /> breaks.
        assertTrue(ticket.get("description").getAsString().endsWith("<br />Translated:<br />Title: Crash<br />Message: " + MESSAGE));
        assertEquals("[\"ANDROID\",\"Erasee\"]", ticket.get("tags").toString());
        assertEquals("app.log", ticket.getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
        // After creation the app must issue a PUT on the new ticket's id, which the HTTP log
        // proves. The trailing space keeps id 12 from matching a line for 123.
        String update = "--> PUT " + mServer.getUrl() + "api/v2/tickets/" + ticket.get("id").getAsLong() + " ";
        assertTrue(ShadowLog.getLogsForTag("HttpLogInterceptor").stream().anyMatch(l -> l.msg.startsWith(update)));

        // Three seconds of idling after the result screen let the delayed finish run, returning
        // RESULT_OK with the created flag.
        HelpdeskCalls.idleSeconds(3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result_key_ticket_created", false));
    }

    @Test
    public void rejectedTicketShowsAToastKeepsTheInputAndIsReportedOncePerTimeSpan() throws Exception {
        // Only reports added after this count belong to this test.
        int reports = mServer.getErrorReports().size();
        final CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // A blank subject passes the form's check, and the helpdesk answers 400.
        fill(activity, mEmail, "Ann", "   ", MESSAGE);
        // Sending twice and waiting for the nth toast each time shows that every failure is
        // toasted. Only one error report is still expected for both.
        for (int sent = 1; sent <= 2; sent++) {
            shadowOf(activity).clickMenuItem(R.id.action_send_feedback);
            final int toasts = sent;
            waitUntil(() -> ShadowToast.shownToastCount() == toasts);
        }

        assertEquals(activity.getString(R.string.common_feedback_send_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(MESSAGE, ((EditText) activity.findViewById(R.id.edit_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapperMain).getVisibility());
        assertEquals(reports + 1, mServer.getErrorReports().size());
        assertTrue(mServer.getErrorReports().get(reports).contains("Validation failed"));
    }

    @Test
    public void oneScreenshotIsPickedRemovedAndKeptAcrossRecreation() {
        ActivityController<CreateTicketActivity> controller = Robolectric.buildActivity(CreateTicketActivity.class).setup();
        CreateTicketActivity activity = controller.get();
        // Attach is expected to open a chooser wrapping a GET_CONTENT pick for images.
        activity.findViewById(R.id.btnAttach).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri shot = Uri.parse("content://media/external/images/media/7");
        // Delivering the result adds the screenshot. With one attached, Attach hides, and a second
        // click starts nothing.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(shot));
        assertEquals(View.GONE, activity.findViewById(R.id.btnAttach).getVisibility());
        activity.findViewById(R.id.btnAttach).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Recreation must restore the attachment list and keep Attach hidden.
        controller.recreate();
        activity = controller.get();
        AttachmentListView attachments = activity.findViewById(R.id.wrapper_attachments);
        assertEquals(Collections.singletonList(shot), attachments.getAttachments());
        assertEquals(View.GONE, activity.findViewById(R.id.btnAttach).getVisibility());

        ((ViewGroup) attachments.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the row's second child removes the only attachment, so the list is empty and
        // Attach shows again.
        assertTrue(attachments.getAttachments().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAttach).getVisibility());
    }

    /**
     * Sets the four form fields; each test triggers the send itself.
     */
    private static void fill(Activity activity, String email, String name, String subject, String content) {
        ((EditText) activity.findViewById(R.id.edit_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_username)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.edit_content)).setText(content);
    }

    /**
     * Compares the field's error with the given string resource; a field with no error makes
     * getError() null and toString throws.
     */
    private static void assertError(Activity activity, int id, int message) {
        assertEquals(activity.getString(message), ((EditText) activity.findViewById(id)).getError().toString());
    }
}
