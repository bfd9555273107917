/*
 * A broadcast without EXTRA_COUNT hands the listener null, and unregister throws unless register
 * ran first.
 */
package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Stand-in for the app wall's count receiver: a broadcast receiver that hands the count carried
 * by the app wall's ACTION_COUNT broadcast (extra EXTRA_COUNT) to its listener.
 */
public class AppCountReceiver extends BroadcastReceiver {
    public static final String ACTION_COUNT = "com.prisario.appwall.COUNT";
    public static final String EXTRA_COUNT = "count";

    public interface Listener {
        void onCountChanged(String count);
    }

    private final Listener listener;

    public AppCountReceiver(Listener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_COUNT);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onCountChanged(intent.getStringExtra(EXTRA_COUNT));
    }
}
