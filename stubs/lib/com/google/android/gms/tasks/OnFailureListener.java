// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play Services Tasks, not served by
// any registry we can reach): called when a Task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
