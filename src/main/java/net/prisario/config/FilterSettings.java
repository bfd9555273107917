/*
 * Keeps the filter choices in static fields for the whole process. The preview copies them only
 * when its refreshFilter runs, while CameraController reads them afresh for each photo.
 */
package net.prisario.config;

import android.content.Context;

/**
 * The filter state that the screen, the preview and the photo share: the filter index, the lens
 * blur with its level (0 low, 1 high) and the vignette.
 */
public class FilterSettings {
    private static int filterIndex;
    private static boolean lensBlur;
    /**
     * Starts at 1, the high level; init and applyFilter leave it as it is.
     */
    private static int blurLevel = 1;
    private static boolean vignette;

    /**
     * Sets the basic parameters: filter 0 with no lens blur and no vignette.
     */
    public static void init(Context context) {
        applyFilter(context, 0, false, false);
    }

    /**
     * Sets the filter and both effects at once.
     */
    public static void applyFilter(Context context, int index, boolean lensBlurOn, boolean vignetteOn) {
        filterIndex = index;
        lensBlur = lensBlurOn;
        vignette = vignetteOn;
    }

    public static int getFilterIndex() {
        return filterIndex;
    }

    public static void setFilterIndex(int index) {
        filterIndex = index;
    }

    public static boolean isLensBlur() {
        return lensBlur;
    }

    public static void setLensBlur(boolean on) {
        lensBlur = on;
    }

    public static void setBlurLevel(int level) {
        blurLevel = level;
    }

    /**
     * The lens blur's reach as a part of the picture's size: 0 when off, twice as far when high.
     */
    public static float getBlurRadius() {
        if (!lensBlur) {
            return 0f;
        }
        // In the photo this is a share of the longer side: 0.03 for level 1, and 0.015 for any
        // other value.
        return blurLevel == 1 ? 0.03f : 0.015f;
    }

    public static boolean isVignette() {
        return vignette;
    }

    public static void setVignette(boolean on) {
        vignette = on;
    }
}
