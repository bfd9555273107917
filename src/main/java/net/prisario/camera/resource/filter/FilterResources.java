/*
 * Holds three tables indexed alike (names, icons and colour settings, each COUNT entries long) and
 * builds an android ColorMatrix from one row of the colour table. The preview turns that matrix
 * into a GL uniform, and the photo uses it as a paint colour filter, so a change to a row shows in
 * both. An index outside 0..24 throws ArrayIndexOutOfBoundsException from every lookup.
 */
package net.prisario.camera.resource.filter;

import android.graphics.ColorMatrix;

import com.Selfie.Photo.R;

/**
 * The 25 filters: the name and icon of each, and what each does to colour. The preview and the
 * photo both take the colour from getColorMatrix, so that they look alike.
 */
public class FilterResources {
    /**
     * Must equal the length of each table below; the swipe in SwitchGLSurfaceView wraps the index
     * by it.
     */
    public static final int COUNT = 25;

    private static final int[] NAMES = {
            R.string.filter_original, R.string.filter_beauty, R.string.filter_warm, R.string.filter_cool,
            R.string.filter_mono, R.string.filter_sepia, R.string.filter_vivid, R.string.filter_fade,
            R.string.filter_noir, R.string.filter_rose, R.string.filter_mint, R.string.filter_sunset,
            R.string.filter_ocean, R.string.filter_gold, R.string.filter_lilac, R.string.filter_retro,
            R.string.filter_film, R.string.filter_dusk, R.string.filter_frost, R.string.filter_amber,
            R.string.filter_forest, R.string.filter_candy, R.string.filter_matte, R.string.filter_bright,
            R.string.filter_invert};

    private static final int[] ICONS = {
            R.drawable.filter_icon_0, R.drawable.filter_icon_1, R.drawable.filter_icon_2, R.drawable.filter_icon_3,
            R.drawable.filter_icon_4, R.drawable.filter_icon_5, R.drawable.filter_icon_6, R.drawable.filter_icon_7,
            R.drawable.filter_icon_8, R.drawable.filter_icon_9, R.drawable.filter_icon_10, R.drawable.filter_icon_11,
            R.drawable.filter_icon_12, R.drawable.filter_icon_13, R.drawable.filter_icon_14, R.drawable.filter_icon_15,
            R.drawable.filter_icon_16, R.drawable.filter_icon_17, R.drawable.filter_icon_18, R.drawable.filter_icon_19,
            R.drawable.filter_icon_20, R.drawable.filter_icon_21, R.drawable.filter_icon_22, R.drawable.filter_icon_23,
            R.drawable.filter_icon_24};

    /**
     * Each filter as saturation, contrast, red, green and blue gain, and brightness (0..255).
     * Filter 0 changes nothing; filter 1 is the beauty filter: softer, brighter and warmer.
     */
    private static final float[][] COLORS = {
            {1f, 1f, 1f, 1f, 1f, 0f}, {0.9f, 0.9f, 1.05f, 1f, 0.98f, 20f},
            {1.1f, 1f, 1.15f, 1f, 0.85f, 0f}, {1f, 1f, 0.85f, 1f, 1.15f, 0f},
            {0f, 1f, 1f, 1f, 1f, 0f}, {0f, 1f, 1.1f, 0.95f, 0.75f, 10f},
            {1.6f, 1.15f, 1f, 1f, 1f, 0f}, {0.6f, 0.75f, 1f, 1f, 1f, 15f},
            {0f, 1.4f, 1f, 1f, 1f, -10f}, {1f, 1f, 1.15f, 0.9f, 1f, 5f},
            {1f, 1f, 0.85f, 1.1f, 0.95f, 5f}, {1.2f, 1.05f, 1.2f, 0.9f, 0.75f, 0f},
            {1f, 1f, 0.75f, 0.95f, 1.2f, 0f}, {0.8f, 1f, 1.15f, 1.05f, 0.7f, 5f},
            {0.8f, 1f, 1.05f, 0.9f, 1.15f, 10f}, {0.7f, 0.9f, 1.1f, 1f, 0.8f, 10f},
            {0.8f, 1.2f, 1f, 1f, 0.95f, -5f}, {0.9f, 1f, 0.9f, 0.85f, 1.05f, -15f},
            {0.5f, 1f, 0.9f, 1f, 1.15f, 20f}, {1f, 1f, 1.2f, 1f, 0.6f, 0f},
            {1.1f, 1f, 0.85f, 1.15f, 0.85f, 0f}, {1.4f, 1f, 1.1f, 0.95f, 1.1f, 10f},
            {0.85f, 0.8f, 1f, 1f, 1f, 20f}, {1f, 1f, 1f, 1f, 1f, 30f},
            {1f, -1f, 1f, 1f, 1f, 0f}};

    public static int getNameRes(int index) {
        return NAMES[index];
    }

    public static int getIconRes(int index) {
        return ICONS[index];
    }

    /**
     * The filter's colour as a ColorMatrix: saturation first, then contrast about the middle grey,
     * the channel gains and the brightness.
     */
    public static ColorMatrix getColorMatrix(int index) {
        float[] p = COLORS[index];
        // Starts as the identity, so setSaturation(1) keeps the colours and 0 turns them grey.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(p[0]);
        // Contrast c scales each channel about 127.5: the offset (1 - c) * 127.5 keeps mid grey in
        // place, and the brightness is added on top. For filter 8 (c 1.4, brightness -10) the
        // offset is -51 - 10 = -61, so grey 127.5 becomes 1.4 * 127.5 - 61 = 117.5.
        float offset = (1 - p[1]) * 127.5f + p[5];
        // postConcat applies this after the saturation step. Each gain is multiplied by the
        // contrast, so filter 24, with contrast -1, gives -v + 255: an inverted picture. Alpha
        // passes through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                p[1] * p[2], 0, 0, 0, offset,
                0, p[1] * p[3], 0, 0, offset,
                0, 0, p[1] * p[4], 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
