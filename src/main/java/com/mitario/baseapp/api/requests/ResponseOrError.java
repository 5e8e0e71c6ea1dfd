package com.mitario.baseapp.api.requests;

import com.android.volley.VolleyError;

/**
 * Result of a server call: either the parsed response or the Volley error. Valid means no error;
 * a valid result may still hold a null response.
 */
public class ResponseOrError<T> {

    public final T response;
    public final VolleyError error;

    public ResponseOrError(T response, VolleyError error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    /**
     * Looks only at the error, so the response must still be checked for null.
     */
    public boolean isValid() {
        return error == null;
    }

    @Override
    public String toString() {
        return "ResponseOrError{" +
                "response=" + response +
                ", error=" + (error == null ? null : error.getClass().getSimpleName() + ": " + error.getMessage()) +
                '}';
    }
}
