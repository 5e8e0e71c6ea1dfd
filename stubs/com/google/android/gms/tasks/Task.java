// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which no registry here serves: tasks complete at once.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A task that has already succeeded: a listener added to it is called at once, on the caller's
 * thread.
 */
public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /** Always null: no task fails. */
    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
