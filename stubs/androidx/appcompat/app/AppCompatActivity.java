// Stand-in for androidx.appcompat's AppCompatActivity (not served by the registries here): the app
// calls only plain Activity members on it, so it is an android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
