// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which no registry here serves: tasks complete at once.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
