/*
 * Each setter returns this, so calls can chain.
 */
package com.prisario.appwall;

/**
 * Stand-in for the app wall's settings (an app-promotion ad service): it only holds them.
 */
public class AppWallConfig {
    boolean debug;
    int style;
    boolean autoPopup;

    public AppWallConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppWallConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public AppWallConfig setAutoPopup(boolean autoPopup) {
        this.autoPopup = autoPopup;
        return this;
    }
}
