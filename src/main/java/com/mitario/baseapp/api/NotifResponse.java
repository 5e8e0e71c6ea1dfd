package com.mitario.baseapp.api;

/**
 * Reply of the messaging server to a topic message: {"message_id": <long>}.
 */
public class NotifResponse {

    /**
     * The name keeps the JSON member's underscore. It is null when the member is absent.
     */
    private Long message_id;

    public NotifResponse() {
    }

    public Long getMessage_id() {
        return message_id;
    }

    @Override
    public String toString() {
        return "NotifResponse{" + "message_id=" + message_id + '}';
    }
}
