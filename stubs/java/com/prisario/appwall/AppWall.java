/*
 * Only open uses its Context, to show the toast.
 */
package com.prisario.appwall;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the app wall, an app-promotion ad service that is not rebuilt here: it has no apps
 * to promote, so its count is "0", and opening it only says so in a toast.
 */
public class AppWall {
    private static AppWallConfig config = new AppWallConfig();

    public static void init(Context context, AppWallConfig appWallConfig) {
        config = appWallConfig;
    }

    public static String getAppCount(Context context) {
        return "0";
    }

    public static void open(Context context) {
        Toast.makeText(context, "App wall: no apps", Toast.LENGTH_SHORT).show();
    }
}
