/*
 * Abstract callbacks for one request: the parsed response or a VolleyError, plus hooks around its
 * execution.
 */
package com.mitario.baseapp.api.requests;

import com.android.volley.VolleyError;

public abstract class VolleyResponseHandler<RESPONSE_CLASS> {

    public abstract void onResponse(RESPONSE_CLASS response);

    public abstract void onErrorResponse(VolleyError error);

    public abstract void preExecution();

    public abstract void postExecution();
}
