/*
 * Wraps one android.hardware.Camera at a time: opened in the constructor, released by stopPreview
 * or switchCamera, and reopened by startPreview under the kept cameraId. SwitchGLSurfaceView hands
 * it a SurfaceTexture whenever its GL surface is made, and startCamera attaches that texture
 * before every preview start. takePicture rebuilds on the CPU what the preview shows. Most methods
 * call the camera directly, so they need it open.
 */
package net.prisario.core.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.util.Log;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.resource.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.config.FilterSettings;
import net.prisario.config.PreviewRatio;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the camera for the camera screen: opens it, sends its frames to the GL view, sets its
 * exposure and takes photos that look like the preview.
 */
public class CameraController {
    private static final String TAG = "CameraController";

    /**
     * Gets the finished photo on the main thread; it is not called when the JPEG cannot be
     * decoded.
     */
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private final Activity activity;
    private final SwitchGLSurfaceView cameraView;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Heights taken off the screen height to get the visible area: bottomSpace in 4:3 mode,
     * topSpace in square mode.
     */
    private final int topSpace;
    private final int bottomSpace;
    private Camera camera;
    /**
     * Kept after release, so that startPreview can reopen the same camera.
     */
    private int cameraId;
    /**
     * May arrive before or after the camera is open; whichever comes second attaches it.
     */
    private SurfaceTexture previewTexture;
    private String outputPath;

    public CameraController(Activity activity, SwitchGLSurfaceView cameraView, int screenWidth, int screenHeight,
                            int topSpace, int bottomSpace, SharedPreferences preferences) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
        CameraIds.load();
        // With no stored choice, the front camera is tried first.
        boolean front = preferences.getBoolean("isFront", true);
        int id = front ? CameraIds.front : CameraIds.back;
        // As the screen's switch does: rear falls back to 0, front to 1 where there is a second camera.
        open(isCameraAvailable(id) ? id : (front && getCameraCount() > 1 ? 1 : 0));
        cameraView.setCameraController(this);
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    private void open(int id) {
        cameraId = id;
        camera = Camera.open(id);
        Camera.CameraInfo info = cameraInfo();
        // Portrait screen: the front camera's preview comes mirrored, so it turns the other way.
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A back camera mounted at 90 gives 90; a front one at 270 gives (360 - 270) % 360 = 90,
        // the same upright preview once mirrored.
        camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // When the camera is mounted at 90 or 270, the frames stand turned on screen, so height /
        // width is taken: 1280 x 960 gives 0.75.
        cameraView.setPreviewAspect(info.orientation % 180 == 0
                ? (float) size.width / size.height : (float) size.height / size.width);
    }

    private void startCamera() {
        try {
            if (previewTexture != null) {
                camera.setPreviewTexture(previewTexture);
            }
        } catch (IOException e) {
            Log.e(TAG, "preview texture refused", e);
        }
        // Runs even when no texture is attached yet; setPreviewTexture restarts it once one
        // arrives.
        camera.startPreview();
    }

    /**
     * Called by the GL view, on the main thread, when it has a texture for the camera's frames.
     */
    public void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
        if (camera != null) {
            // Stopped first, so that the preview restarts into the new texture.
            camera.stopPreview();
            startCamera();
        }
    }

    public void startPreview() {
        if (camera == null) {
            // stopPreview released the camera, so it is opened again on the kept id.
            open(cameraId);
        }
        // Resuming the view lets it make a new GL surface, and with it a new texture that comes
        // back through setPreviewTexture.
        cameraView.onResume();
        startCamera();
    }

    /**
     * Lets the camera go while the screen is paused.
     */
    public void stopPreview() {
        // Pausing the view can drop its GL context; the texture handed over earlier is then
        // replaced on resume.
        cameraView.onPause();
        releaseCamera();
    }

    public int getMinExposure() {
        return camera.getParameters().getMinExposureCompensation();
    }

    public int getMaxExposure() {
        return camera.getParameters().getMaxExposureCompensation();
    }

    public void setExposure(int ev) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setExposureCompensation(ev);
        camera.setParameters(parameters);
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean isCameraAvailable(int id) {
        return id >= 0 && id < Camera.getNumberOfCameras();
    }

    public void switchCamera(int id) {
        // Released before the next open, since a camera in use cannot be opened again; open
        // updates the view's aspect, and startCamera reattaches the kept texture.
        releaseCamera();
        open(id);
        startCamera();
    }

    /**
     * Hands the current FilterSettings to the preview.
     */
    public void refreshFilter() {
        cameraView.refreshFilter();
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Takes a JPEG, makes it into the photo (see makePhoto), writes it to the output path when
     * there is one and hands it to the callback on the main thread.
     */
    public void takePicture(final PictureCallback callback, final boolean front) {
        // Read before the shot, on the calling thread, for the current cameraId.
        final int cameraOrientation = cameraInfo().orientation;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera shotCamera) {
                // The camera stops its preview after taking a picture, so it is restarted at once.
                shotCamera.startPreview();
                final Bitmap photo = makePhoto(data, cameraOrientation, front);
                if (photo == null) {
                    Log.e(TAG, "the camera gave no picture");
                    return;
                }
                // With no output path, the photo only goes to the callback; a failed write is
                // logged, and the callback still runs.
                if (outputPath != null) {
                    try (FileOutputStream out = new FileOutputStream(outputPath)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } catch (IOException e) {
                        Log.e(TAG, "photo not saved", e);
                    }
                    MediaScannerConnection.scanFile(activity, new String[]{outputPath}, null, null);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureTaken(photo);
                    }
                });
            }
        });
    }

    /**
     * Turns the shot as the screen shows it (camera orientation, mirrored for the front camera),
     * crops it, centred, to the area the covers leave, puts the filter, lens blur and vignette on
     * it, then turns it by the device's orientation so that it stands upright.
     */
    private Bitmap makePhoto(byte[] jpeg, int cameraOrientation, boolean front) {
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (shot == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Turns first, then mirrors the front camera's shot to match the mirrored preview: a 4000
        // x 3000 shot at 90 becomes 3000 x 4000.
        matrix.postRotate(cameraOrientation);
        if (front) {
            matrix.postScale(-1, 1);
        }
        shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
        int areaHeight = screenHeight;
        if (PreviewRatio.current == 1) {
            areaHeight = screenHeight - bottomSpace;
        } else if (PreviewRatio.current == 2) {
            areaHeight = screenHeight - topSpace;
        }
        int width = shot.getWidth();
        int height = shot.getHeight();
        // Crops to screen width / area height. With a 1080 x 1920 screen and a 3000 x 4000 shot,
        // 3000 * 1920 exceeds 4000 * 1080, so width becomes round(4000 * 1080 / 1920) = 2250; long
        // keeps the products from overflowing.
        if ((long) width * areaHeight > (long) height * screenWidth) {
            width = Math.round((float) height * screenWidth / areaHeight);
        } else {
            height = Math.round((float) width * areaHeight / screenWidth);
        }
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(
                FilterResources.getColorMatrix(FilterSettings.getFilterIndex())));
        // Draws the shot centred (here 375 px off each side) through the filter's colour matrix.
        canvas.drawBitmap(shot, (width - shot.getWidth()) / 2f, (height - shot.getHeight()) / 2f, paint);
        float cx = width / 2f;
        float cy = height / 2f;
        // Half the diagonal, so the gradient stops fall at the same distances as d in the preview
        // shader.
        float radius = (float) Math.hypot(cx, cy);
        float blur = FilterSettings.getBlurRadius();
        if (blur > 0) {
            // Blurred by scaling down and up; the middle stays sharp, as in the preview.
            float step = blur * Math.max(width, height);
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(width / step)),
                    Math.max(1, Math.round(height / step)), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            Paint blurPaint = new Paint();
            // DST_IN keeps the blurred pixels with the gradient's alpha: none inside 0.2 of the
            // radius and all beyond 0.6, so the sharp middle shows through.
            blurPaint.setShader(new ComposeShader(
                    new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                    new RadialGradient(cx, cy, radius, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                            new float[]{0f, 0.2f, 0.6f}, Shader.TileMode.CLAMP), PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, height, blurPaint);
        }
        if (FilterSettings.isVignette()) {
            Paint vignettePaint = new Paint();
            // Black reaching 0xCC alpha (0.8) at the corners from halfway out, as the preview's
            // vignette * 0.8 does.
            vignettePaint.setShader(new RadialGradient(cx, cy, radius,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xCC000000},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, vignettePaint);
        }
        // Turned last, so the crop and effects follow the screen as shown and the result then
        // stands upright for the device's orientation; at 0 the photo is kept as it is.
        if (CameraActivity.deviceOrientation != 0) {
            Matrix upright = new Matrix();
            upright.postRotate(CameraActivity.deviceOrientation);
            photo = Bitmap.createBitmap(photo, 0, 0, width, height, upright, true);
        }
        return photo;
    }

    public void releaseRenderer() {
        cameraView.release();
    }

    public void releaseCamera() {
        // The null check makes a second call do nothing; afterwards, calls that use the camera
        // need startPreview or switchCamera first.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
