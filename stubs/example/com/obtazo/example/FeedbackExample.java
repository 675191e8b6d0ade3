/*
 * Start example, Dart side of the "feedback" channel: plays its calls, then a user through the screens
 * that opened. Run by AppStart (see README); inputs name, email, subject, message, note are optional.
 * Prints every reply and what each screen shows; asserts nothing.
 */
package com.obtazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.feedback.CreateTicketActivity;
import com.obtazo.uicommon.feedback.FeedbackActivity;
import com.obtazo.uicommon.feedback.TicketDetailActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public final class FeedbackExample {
    private FeedbackExample() {}

    /** Called by AppStart after MainActivity has started. */
    public static void run(Activity activity, BinaryMessenger messenger) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("log", System.getProperty("log"));
        messenger.invokeMethod("feedback", "freshdesk", arguments, printer("freshdesk " + arguments));

        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            say("feedback: no screen opened");
        } else {
            Parcelable[] attachments = started.getParcelableArrayExtra(FeedbackActivity.EXTRA_INITIAL_ATTACHMENTS);
            say("feedback: opened " + started.getComponent().getClassName()
                    + " tags=" + started.getStringArrayListExtra(FeedbackActivity.EXTRA_INITIAL_TAGS)
                    + " attachments=" + Arrays.toString(attachments));
        }

        messenger.invokeMethod("feedback", "freshdesk", "not a map", printer("freshdesk \"not a map\""));
        messenger.invokeMethod("feedback", "unknown", null, printer("unknown"));
        try {
            if (started != null) play(started);
        } catch (Exception e) {
            say("  stopped: " + e);
        }
    }

    private static void play(Intent started) throws Exception {
        FeedbackActivity list = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        say("Ticket list (no saved email)");
        if (!printRows(list, R.id.lstTicket)) return;

        shadowOf(list).clickMenuItem(R.id.action_create_feedback);
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        say("Create opens " + create.intent.getComponent().getShortClassName() + ", request " + create.requestCode);
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class, create.intent).setup().get();
        String email = System.getProperty("email", "ann@mail.example");
        type(form, R.id.edit_username, System.getProperty("name", "Ann"));
        type(form, R.id.edit_email_address, email);
        type(form, R.id.edit_subject, System.getProperty("subject", "Crash on save"));
        EditText message = type(form, R.id.edit_content, "Too short");
        shadowOf(form).clickMenuItem(R.id.action_send_feedback);
        say("Send with \"Too short\": " + message.getError());
        say("  server tickets for " + email + ": " + http("api/v2/tickets?email=" + email, null));

        form.findViewById(R.id.btnAttach).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        File shot = new File(form.getFilesDir(), "screenshot.png");
        Files.write(shot.toPath(), Files.readAllBytes(Paths.get("stubs/example/sample.png")));
        Uri uri = FileProvider.getUriForFile(form, "com.obtazo.aigc.fileprovider", shot);
        say("Attach picks " + uri);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ViewGroup row = (ViewGroup) ((ViewGroup) form.findViewById(R.id.wrapper_attachments)).getChildAt(0);
        say("  attachment row: " + (row == null ? "none" : text(row.getChildAt(0))));

        say("Send with \"" + type(form, R.id.edit_content, System.getProperty("message", "The app closes when I save a photo.")).getText() + "\"");
        shadowOf(form).clickMenuItem(R.id.action_send_feedback);
        ViewGroup result = form.findViewById(R.id.wrapperResult);
        if (!waitFor("result", result::isShown)) return;
        say("  result screen: " + text(result.getChildAt(0)));
        idle(3000);
        Intent data = shadowOf(form).getResultIntent();
        say("  after 3 s: finishing=" + form.isFinishing() + " result=" + shadowOf(form).getResultCode() + " " + (data == null ? null : data.getExtras()));
        shadowOf(list).receiveResult(create.intent, shadowOf(form).getResultCode(), data);
        say("Ticket list after that result");
        if (!printRows(list, R.id.lstTicket)) return;

        rowView(list.findViewById(R.id.lstTicket), 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        say("Tap on the row opens " + open.getComponent().getShortClassName());
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, open).setup().get();
        if (!printRows(detail, R.id.lstConversation)) return;
        String id = new JsonParser().parse(open.getStringExtra(TicketDetailActivity.EXTRA_INITIAL_TICKET)).getAsJsonObject().get("id").getAsString();
        say("Agent reply, then refresh: " + http("api/v2/tickets/" + id + "/reply", "{\"body\":\"<p>Please update to 2.1.</p>\"}"));
        ((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefresher)).setRefreshing(true);
        detail.onRefresh();
        if (!printRows(detail, R.id.lstConversation)) return;

        EditText note = type(detail, R.id.edit_content, System.getProperty("note", "Thanks, it works again after the update."));
        say("Send the reply \"" + note.getText() + "\"");
        detail.findViewById(R.id.btnSend).performClick();
        if (waitFor("reply", () -> note.length() == 0)) printRows(detail, R.id.lstConversation);
    }

    private static EditText type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done; prints a new toast, or "timed out" after 10 s, instead. */
    private static boolean waitFor(String what, BooleanSupplier done) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            boolean toast = ShadowToast.shownToastCount() > toasts;
            if (toast || System.currentTimeMillis() > end) {
                say("  " + what + ": " + (toast ? "toast " + ShadowToast.getTextOfLatestToast() : "timed out"));
                return false;
            }
            Thread.sleep(10);
            idle(20);
        }
        return true;
    }

    private static View rowView(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Waits for the (1 s delayed) load, then prints each row as bound. */
    private static boolean printRows(Activity screen, int listId) throws InterruptedException {
        idle(1000);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipeRefresher);
        if (!waitFor("refresh", () -> !refresh.isRefreshing())) return false;
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowView(list, i);
            View subject = row.findViewById(R.id.txtSubject);
            View body = row.findViewById(R.id.txtBody);
            String shown = subject != null ? text(subject) + " (" + text(row.findViewById(R.id.txtStatus)) + ")"
                    : body != null ? (list.getAdapter().getItemViewType(i) == 100 ? "agent: " : "customer: ") + text(body)
                    : "[" + text(row) + "]";
            say("  " + shown.trim().replaceAll("-{3,}", "---").replaceAll("\\s*\n\\s*", " | "));
        }
        return true;
    }

    /** GET, or POST of json, to the helpdesk: the reply's code and body. */
    private static String http(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Configuration.URL_HELPDESK + path).openConnection();
        connection.setReadTimeout(10000);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes());
        }
        return connection.getResponseCode() + " " + new String(connection.getInputStream().readAllBytes());
    }

    private static MethodChannel.Result printer(final String call) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                say("feedback: " + call + " -> success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                say("feedback: " + call + " -> error " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                say("feedback: " + call + " -> notImplemented");
            }
        };
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
