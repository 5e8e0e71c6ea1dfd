/*
 * Base for server tasks that take no arguments: subclasses implement the no-argument
 * doInBackground, and the keyboard is closed before the task starts.
 */
package com.mitario.baseapp.api.requests;

import com.mitario.baseapp.drawer.InitialFragment;

public abstract class SimpleServerRequestTask extends ServerRequestTask<Object, ResponseOrError<?>> {

    public SimpleServerRequestTask(InitialFragment callingState) {
        super(callingState);
    }

    public SimpleServerRequestTask(InitialFragment callingState, int title) {
        super(callingState,title);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(state!= null) {
            state.getActivityOnScreen().closeKeyboard();
        }
    }

    @Override
    protected ResponseOrError<?> doInBackground(Object... params) {
        // Any params passed to execute are ignored.
        return doInBackground();
    }

    protected abstract ResponseOrError<?> doInBackground();
}
