/*
 * Sets up the hardware and starts the app for tests. install() replaces Robolectric's camera list
 * and adds an accelerometer. launch() then resolves the manifest's launcher activity and builds it
 * through create, start and resume. install() must run first, since the started activity opens a
 * camera.
 */
package net.prisario.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the device's cameras and accelerometer, and the launcher
 * that starts the manifest's MAIN/LAUNCHER activity.
 */
public class Device {
    /** Cameras by id: true for front facing (orientation 270), false for rear (orientation 90). */
    public static void install(boolean... front) {
        // Clearing first lets a restart with fewer cameras drop the old ones. Ids are the argument
        // positions, so install(false, true) gives rear 0 and front 1.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < front.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = front[id] ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            // These mounting angles are what the photo tests' corner checks are built on.
            info.orientation = front[id] ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The activity's orientation tracking listens to this sensor; the start test counts one
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the home screen would, and lets its posted work run. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // resolveActivity gives null when the manifest marks no MAIN/LAUNCHER activity for this
        // package, and this line then throws NullPointerException.
        ActivityInfo launcher = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name);
        // The class comes from the manifest's name, so launching follows whatever activity the
        // manifest marks as launcher.
        Class<? extends Activity> type = Class.forName(launcher.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs the tasks already due on the main looper, which setup() alone can leave queued.
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
