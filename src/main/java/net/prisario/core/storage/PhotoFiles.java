/*
 * Builds the path of a new JPEG in a fixed folder under the public Pictures directory, named from
 * the current time to the second; the file itself is not created here.
 */
package net.prisario.core.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Where photos are saved: the app's own folder in the public Pictures directory.
 */
public class PhotoFiles {
    public static final String FOLDER = "SelfiePhoto";

    /**
     * A new .jpg file named by date and time, or null when its folder cannot be made.
     */
    public static File createOutputFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        // If a plain file holds the folder's path, isDirectory and mkdirs both fail and null comes
        // back.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Two calls within the same second give the same name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
        return new File(dir, "IMG_" + name + ".jpg");
    }
}
