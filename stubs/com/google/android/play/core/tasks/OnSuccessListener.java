// Stand-in for Play Core's OnSuccessListener (not served by the registries here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
