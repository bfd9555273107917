package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity. The library is served only as an AAR, with
 * resources and an AppCompat theme that this build does not take; the screens need only a plain
 * Activity.
 */
public class AppCompatActivity extends Activity {
}
