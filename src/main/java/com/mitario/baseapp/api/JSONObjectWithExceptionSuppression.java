/*
 * Extends JSONObject so that each put overload prints the stack trace of any exception and
 * rethrows it wrapped in a RuntimeException, which spares callers the checked JSONException. The
 * Object put and putOpt skip null values, leaving any existing entry in place. Subclasses supply
 * initializeJSONMapWithCurrentAttributes to rebuild the map from their fields.
 */
package com.mitario.baseapp.api;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class JSONObjectWithExceptionSuppression extends JSONObject implements Serializable {
    public JSONObjectWithExceptionSuppression() {
    }

    public abstract void initializeJSONMapWithCurrentAttributes();

    public JSONObject put(String key, boolean value) {
        try {
            return super.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * JSONObject rejects NaN and infinite doubles with a JSONException, which reaches callers here
     * as a RuntimeException.
     */
    public JSONObject put(String key, double value) {
        try {
            return super.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public JSONObject put(String key, int value) {
        try {
            return super.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public JSONObject put(String key, long value) {
        try {
            return super.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public JSONObject put(String key, Object value) {
        try {
            // A null value returns this without touching the map, so an existing key keeps its
            // earlier value.
            return value != null ? super.put(key, value) : this;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public JSONObject putOpt(String key, Object value) {
        try {
            return value != null ? super.putOpt(key, value) : this;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
