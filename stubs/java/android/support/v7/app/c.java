package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity, known to the app by its shrunk name. No
 * reachable registry serves that library; the screens need only a plain Activity.
 */
public class c extends Activity {
}
