/*
 * Keeps bitmaps in one static map with synchronized access; put replaces any bitmap under the same
 * key, and get returns null for an unknown key.
 */
package net.prisario.core.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps handed from one screen to the next, by key.
 */
public class BitmapCache {
    private static final Map<String, Bitmap> CACHE = new HashMap<>();

    public static synchronized void put(String key, Bitmap bitmap) {
        CACHE.put(key, bitmap);
    }

    public static synchronized Bitmap get(String key) {
        return CACHE.get(key);
    }
}
