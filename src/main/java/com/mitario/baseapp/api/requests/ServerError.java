package com.mitario.baseapp.api.requests;

import com.android.volley.VolleyError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Error body sent by a server, parsed by Gson, or a plain-text body kept as the message.
 */
@JsonAdapter(ServerError.Deserializer.class)
public class ServerError extends VolleyError {

    /**
     * Shadows Throwable's message: getMessage returns only this field.
     */
    private String message;

    public ServerError() {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServerError{" + "message='" + message + '\'' + '}';
    }

    /**
     * Reads the body's "message" member, or keeps the whole body when it has none. The body is
     * read by hand because Gson cannot reach Throwable's own fields on every runtime.
     */
    static class Deserializer implements JsonDeserializer<ServerError> {
        @Override
        public ServerError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            ServerError error = new ServerError();
            // Only a primitive "message" is taken. {"message": {"a": 1}} is kept whole as JSON
            // text.
            if (json.isJsonObject() && json.getAsJsonObject().has("message")
                    && json.getAsJsonObject().get("message").isJsonPrimitive()) {
                // A numeric message comes back as its text, for example 404 becomes "404".
                error.setMessage(json.getAsJsonObject().get("message").getAsString());
            } else {
                // A bare JSON string body keeps its quotes, so the body "oops" becomes "\"oops\"".
                error.setMessage(json.toString());
            }
            return error;
        }
    }
}
