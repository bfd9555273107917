/*
 * Scans every camera's info in load() and keeps the lowest front-facing id and the lowest
 * back-facing id in two shared fields. Until load() runs, or where no camera faces that way, the
 * field is -1.
 */
package net.prisario.core.camera;

import android.hardware.Camera;

/**
 * The ids of the front and back cameras, -1 where the device has none.
 */
public class CameraIds {
    public static int front = -1;
    public static int back = -1;

    /**
     * Reads the ids again from the cameras' info.
     */
    static void load() {
        // Resetting first stops a repeated load from keeping ids from an earlier scan.
        front = -1;
        back = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && front == -1) {
                front = id;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && back == -1) {
                back = id;
            }
        }
    }
}
