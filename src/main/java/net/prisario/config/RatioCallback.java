/*
 * Receives one call per toggle, naming the ratio just chosen.
 */
package net.prisario.config;

/**
 * Told which preview ratio PreviewRatio.toggle moved to.
 */
public interface RatioCallback {
    void onSquare();

    void onRect();

    void onFull();
}
