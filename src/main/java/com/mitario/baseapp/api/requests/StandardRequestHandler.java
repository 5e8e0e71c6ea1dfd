/*
 * Gives VolleyResponseHandler empty defaults for every callback except errors, leaving subclasses
 * to override onResponse and implement processSuccess.
 */
package com.mitario.baseapp.api.requests;

import com.android.volley.VolleyError;
import com.mitario.baseapp.drawer.InitialFragment;
import com.mitario.baseapp.util.DialogUtil;

/**
 * Response handler with built in error handling for displaying simple error dialogs
 */
public abstract class StandardRequestHandler<T> extends VolleyResponseHandler<T> {

    protected final InitialFragment state;
    private final boolean showBusyIndicator;

    public StandardRequestHandler(InitialFragment state, boolean showBusyIndicator) {
        this.state = state;
        this.showBusyIndicator = showBusyIndicator;
    }

    /**
     * With no fragment, errors are not shown at all.
     */
    public StandardRequestHandler() {
        this.state = null;
        this.showBusyIndicator = false;
    }

    //override this
    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (state != null) {
            // The fragment owns the dialog; a null error message appears as the text "null".
            DialogUtil.showErrorDialog(state, 0, "COMM ERROR", "" + error.getMessage());
        }
    }

    //override this
    protected abstract void processSuccess(T response);

    @Override
    public void preExecution() {
    }

    @Override
    public void postExecution() {
    }
}
