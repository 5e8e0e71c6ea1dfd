// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry here serves: nothing is sent or received.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes its fields only through toString, unlike the real RemoteMessage, which offers getters
 * such as getData and getMessageId.
 */
public class RemoteMessage {

    private final String to;
    private final String messageType;
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageType, String messageId, Map<String, String> data) {
        this.to = to;
        this.messageType = messageType;
        this.messageId = messageId;
        this.data = data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{to=" + to + ", type=" + messageType + ", id=" + messageId + ", data=" + data + "}";
    }

    public static class Builder {

        private final String to;
        private String messageType;
        private String messageId;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageType, messageId, new HashMap<>(data));
        }
    }
}
