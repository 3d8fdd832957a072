// Stand-in for Play services' OnSuccessListener (not served by the registries here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
