/*
 * Runs as one Robolectric test. It sets up a rear and a front camera, launches the app as its
 * launcher would, draws the window's decor view into a bitmap, and saves it as a PNG under target.
 * The Host runner picks the screen from the large system property before the test runs.
 */
package net.prisario.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on a Robolectric device with a rear and a front camera, as its launcher would,
 * and writes a screenshot of the screen. -Dlarge=true gives a large screen (the xl layout).
 * Run: mvn -q test -Dtest=Start [-Dlarge=true]
 */
@RunWith(Start.Host.class)
public class Start {
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> type) throws InitializationError {
            // The bound provider replaces the default config for every test this runner starts.
            // Without large no qualifiers are set, so Robolectric's default screen is used.
            super(type, defaultInjector().bind(GlobalConfigProvider.class, (GlobalConfigProvider) () -> new Config.Builder()
                    .setQualifiers(Boolean.getBoolean("large") ? "w800dp-h1280dp-xhdpi" : "").build()).build());
        }
    }

    @Test
    public void start() throws Exception {
        Device.install(false, true);
        Activity activity = Device.launch().get();
        View screen = activity.getWindow().getDecorView();
        // launch() has laid out the decor view, so its size is the screen's; a zero size would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target", Boolean.getBoolean("large") ? "start-large.png" : "start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
