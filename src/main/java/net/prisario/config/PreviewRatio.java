/*
 * Holds the chosen preview ratio in a static field, which CameraController reads when it crops a
 * photo.
 */
package net.prisario.config;

/**
 * The preview ratio on screen: 0 full screen, 1 for 4:3, 2 for square.
 */
public class PreviewRatio {
    public static int current = 0;

    /**
     * Moves full -> 4:3 -> square -> full and tells the callback where it went.
     */
    public static void toggle(RatioCallback callback) {
        // From 2 it wraps back to 0.
        current = (current + 1) % 3;
        if (current == 1) {
            callback.onRect();
        } else if (current == 2) {
            callback.onSquare();
        } else {
            callback.onFull();
        }
    }
}
