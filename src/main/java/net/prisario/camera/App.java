/*
 * Reads the display size in pixels once, when the process starts, and keeps it in static fields
 * for any code to read; both getters return 0 until onCreate has run.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * The application: keeps the screen size in pixels, read from the display metrics at start.
 */
public class App extends Application {
    private static int screenWidth;
    private static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
