/*
 * Start example, Dart side of the "feedback" channel: plays the calls the Flutter code makes.
 * Run by AppStart (see README); prints every reply and what opened, asserts nothing.
 */
package com.obtazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.obtazo.uicommon.feedback.FeedbackActivity;

import java.util.Arrays;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class FeedbackExample {
    private FeedbackExample() {}

    /** Called by AppStart after MainActivity has started. */
    public static void run(Activity activity, BinaryMessenger messenger) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("log", System.getProperty("log"));
        messenger.invokeMethod("feedback", "freshdesk", arguments, printer("freshdesk " + arguments));

        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            System.out.println("feedback: no screen opened");
        } else {
            Parcelable[] attachments = started.getParcelableArrayExtra(FeedbackActivity.EXTRA_INITIAL_ATTACHMENTS);
            System.out.println("feedback: opened " + started.getComponent().getClassName()
                    + " tags=" + started.getStringArrayListExtra(FeedbackActivity.EXTRA_INITIAL_TAGS)
                    + " attachments=" + (attachments == null ? null : Arrays.toString(attachments)));
        }

        messenger.invokeMethod("feedback", "freshdesk", "not a map", printer("freshdesk \"not a map\""));
        messenger.invokeMethod("feedback", "unknown", null, printer("unknown"));
    }

    private static MethodChannel.Result printer(final String call) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("feedback: " + call + " -> success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("feedback: " + call + " -> error " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                System.out.println("feedback: " + call + " -> notImplemented");
            }
        };
    }
}
