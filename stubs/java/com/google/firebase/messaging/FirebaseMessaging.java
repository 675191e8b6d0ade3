/*
 * Stand-in for Firebase Cloud Messaging (not served): no server, it logs and keeps the topics
 * this device is subscribed to.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribeFromTopic " + topic);
        topics.remove(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
