/*
 * Builds explicit intents for three feedback screens and starts them, through one shared instance
 * obtained from getInstance. The list screen receives tags and an optional log as a one-element
 * attachment array. The ticket form receives tags, attachments and an optional name and email. The
 * detail screen receives one ticket as Gson JSON. Non-Activity contexts get
 * FLAG_ACTIVITY_NEW_TASK; the form needs an Activity because its result comes back there under
 * REQUEST_CODE_CREATE_TICKET.
 */
package com.obtazo.uicommon.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;

import java.util.ArrayList;

/**
 * Opens the feedback screens: the ticket list, the ticket form and a ticket's conversation.
 */
public class FeedbackManager {

    /**
     * Compare against this in the calling Activity's onActivityResult to recognise the ticket
     * form's result.
     */
    public static final int REQUEST_CODE_CREATE_TICKET = 100;

    /**
     * Name and email the ticket form starts with.
     */
    public static class UserInfo {
        private final String mName;
        private final String mEmail;

        public UserInfo(String name, String email) {
            mName = name;
            mEmail = email;
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class FeedbackManagerHolder {
        public final static FeedbackManager INSTANCE = new FeedbackManager();
    }

    private FeedbackManager() {}

    public static FeedbackManager getInstance() {
        return FeedbackManagerHolder.INSTANCE;
    }

    public void showFeedbackActivity(Context context, ArrayList<String> tags) {
        showFeedbackActivity(context, null, tags, null);
    }

    public void showFeedbackActivity(Context context, UserInfo userInfo, ArrayList<String> tags, Uri log) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putStringArrayListExtra(FeedbackActivity.EXTRA_INITIAL_TAGS, tags);
        if (log != null) {
            intent.putExtra(FeedbackActivity.EXTRA_INITIAL_ATTACHMENTS, new Uri[]{log});
        }
        // Starting an activity from a non-Activity context such as the application fails unless
        // the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showTicketCreationActivity(Activity activity, UserInfo userInfo, ArrayList<String> tags, Uri[] attachments) {
        Intent intent = new Intent(activity, CreateTicketActivity.class);
        putUserInfo(intent, userInfo);
        intent.putStringArrayListExtra(CreateTicketActivity.EXTRA_INITIAL_TAGS, tags);
        if (attachments != null) {
            intent.putExtra(CreateTicketActivity.EXTRA_INITIAL_ATTACHMENTS, attachments);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_TICKET);
    }

    public void showFeedbackDetailActivity(Context context, TicketEntity ticket) {
        Intent intent = new Intent(context, TicketDetailActivity.class);
        intent.putExtra(TicketDetailActivity.EXTRA_INITIAL_TICKET, new Gson().toJson(ticket));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The outer class reads UserInfo's private fields directly; a null userInfo adds neither the
     * name nor the email extra.
     */
    private void putUserInfo(Intent intent, UserInfo userInfo) {
        if (userInfo != null) {
            intent.putExtra(CreateTicketActivity.EXTRA_INITIAL_USER_NAME, userInfo.mName);
            intent.putExtra(CreateTicketActivity.EXTRA_INITIAL_USER_EMAIL, userInfo.mEmail);
        }
    }
}
