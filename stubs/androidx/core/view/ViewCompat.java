// Stand-in for androidx.core's ViewCompat (not served by the registries here): forwards to the View
// method available since API 21.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
