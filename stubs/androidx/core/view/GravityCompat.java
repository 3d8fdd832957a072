// Stand-in for androidx.core's GravityCompat (not served by the registries here): the START value
// of android.view.Gravity.
package androidx.core.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
