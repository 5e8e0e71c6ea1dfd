// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry here serves: nothing is sent or received.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the topics the app subscribes to; send only writes the message to the log.
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            // Takes any name, null too; the real method rejects names that are not valid topics.
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    public void send(RemoteMessage message) {
        Log.d(TAG, "send " + message);
    }

    /** Test-only: the topics subscribed to now. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new HashSet<>(topics);
        }
    }
}
