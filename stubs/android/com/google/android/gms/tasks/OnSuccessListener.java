/* Stand-in for Google Play services' task success listener (Play services can't be had here). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
