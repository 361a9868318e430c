// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain Activity (AppCompat is served only as
// archives whose chain and Theme.AppCompat this Maven build can't assemble).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
