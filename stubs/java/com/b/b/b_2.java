/*
 * Writes one debug log line naming the context's class on each call, and keeps no state.
 */
package com.b.b;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a usage-statistics SDK (shrunk names): it only logs the session's pause and resume.
 */
public class b_2 {
    public static void a(Context context) {
        Log.d("b_2", "session paused: " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.d("b_2", "session resumed: " + context.getClass().getSimpleName());
    }
}
