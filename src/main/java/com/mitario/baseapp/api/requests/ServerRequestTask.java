package com.mitario.baseapp.api.requests;

import android.os.AsyncTask;

import com.mitario.baseapp.drawer.InitialFragment;
import com.mitario.baseapp.util.DialogUtil;

/**
 * Background server call. On completion exactly one of processSuccessResponse (valid result) or
 * errorAction (null or invalid result) is called, on the main thread.
 */
public abstract class ServerRequestTask<P, R extends ResponseOrError<?>> extends AsyncTask<P, Void, R> {

    /**
     * May be null; then errors are not shown to the user.
     */
    protected final InitialFragment state;

    public ServerRequestTask(InitialFragment state) {
        this(state, 0);
    }

    /**
     * The title is accepted for callers that pass one; no progress title is shown.
     */
    public ServerRequestTask(InitialFragment state, int title) {
        this.state = state;
    }

    @Override
    protected void onPostExecute(R result) {
        // A null result, such as doInBackground returning nothing, goes to errorAction.
        if (result != null && result.isValid()) {
            processSuccessResponse(result);
        } else {
            errorAction(result);
        }
    }

    protected abstract void processSuccessResponse(R result);

    /**
     * Shows the error dialog, the same way StandardRequestHandler does, when there is a state.
     */
    protected void errorAction(R result) {
        if (state != null) {
            // The concatenation turns a null error message into the text "null".
            String message = (result == null || result.error == null) ? "no response" : "" + result.error.getMessage();
            DialogUtil.showErrorDialog(state, 0, "COMM ERROR", message);
        }
    }
}
