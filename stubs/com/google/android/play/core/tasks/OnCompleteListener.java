// Stand-in for Play Core's OnCompleteListener (not served by the registries here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
