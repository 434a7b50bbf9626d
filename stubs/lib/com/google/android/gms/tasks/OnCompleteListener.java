// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play Services Tasks, not served by
// any registry we can reach): called once a Task finishes, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
