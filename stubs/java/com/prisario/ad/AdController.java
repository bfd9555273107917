/*
 * init ignores all its arguments here.
 */
package com.prisario.ad;

import android.app.Activity;

/**
 * Stand-in for the ad SDK: it never has an ad to show, so the exit ad runs its Runnable at once.
 */
public class AdController {
    private static final AdController INSTANCE = new AdController();

    public static AdController getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, int style, int delayMillis) {
    }

    public void showExitAd(Activity activity, Runnable afterAd) {
        afterAd.run();
    }
}
