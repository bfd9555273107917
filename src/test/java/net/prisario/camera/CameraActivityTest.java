/*
 * Drives the camera activity end to end under Robolectric. setUp() builds a four-colour landscape
 * JPEG for the ShotCamera shadow to return, installs a rear camera (id 0) and a front camera (id
 * 1), and launches the app. Each test then clicks views, moves the main looper's clock, and
 * inspects preferences, filter settings, started intents and the JPEG files written to the
 * Pictures folder. App statics such as PreviewRatio.current, CameraActivity.deviceOrientation and
 * the exposure range are reset in setUp, since they can outlive an activity. Photo checks read
 * colours near the corners, so rotation and mirroring show as a reordering of red, green, blue and
 * white.
 */
package net.prisario.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Selfie.Photo.R;
import com.prisario.appwall.AppCountReceiver;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.activity.ShowImgActivity;
import net.prisario.config.FilterSettings;
import net.prisario.config.PreviewRatio;
import net.prisario.core.camera.BitmapCache;
import net.prisario.core.storage.PhotoFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShotCamera.class, instrumentedPackages = "net.prisario")
public class CameraActivityTest {
    /**
     * The camera's sensor: delivers the test's JPEG and has the test's exposure range; like a
     * device, and unlike ShadowCamera, it keeps its mounting orientation when the display turns.
     */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Set by setUp before launch; every takePicture hands back these bytes, so each shot is
         * the same 80x60 image.
         */
        static byte[] jpeg;
        /**
         * The exposure range the camera reports. Tests change it before restart() so that the new
         * activity reads it.
         */
        static int minEv;
        static int maxEv;
        /**
         * The Parameters object last returned by getParameters; tests read the exposure
         * compensation the activity wrote into it.
         */
        static Camera.Parameters parameters;
        @RealObject
        Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            parameters = super.getParameters();
            // The range is written into every Parameters handed out, so a range changed before
            // restart() shows in the next one.
            parameters.set("min-exposure-compensation", minEv);
            parameters.set("max-exposure-compensation", maxEv);
            return parameters;
        }

        @Implementation
        protected void setDisplayOrientation(int degrees) {
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The JPEG callback runs at once on the calling thread, so a shutter click has written
            // its file before click() returns; the shutter and raw callbacks are never called.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, WHITE = Color.WHITE;
    /**
     * Replaced on each restart(), so views must be looked up again through view() after it.
     */
    private ActivityController<? extends Activity> screen;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from ratio 0 and an upright device.
        PreviewRatio.current = 0;
        CameraActivity.deviceOrientation = 0;
        // Progress p on the exposure bar stands for p + minEv, so with -6..6, progress 7 means +1.
        ShotCamera.minEv = -6;
        ShotCamera.maxEv = 6;
        // An 80x60 landscape shot: red, green on top; blue, white below.
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        Paint paint = new Paint();
        int[] colors = {RED, GREEN, BLUE, WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quadrant i takes column i % 2 and row i / 2, so i = 2 (blue) fills x 0..40, y
            // 30..60.
            canvas.drawRect(i % 2 * 40, i / 2 * 30, i % 2 * 40 + 40, i / 2 * 30 + 30, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        ShotCamera.jpeg = out.toByteArray();
        // Rear camera at id 0 and front camera at id 1.
        start(false, true);
    }

    private void start(boolean... cameras) throws Exception {
        // install must come before launch, because the activity opens a camera while it starts.
        Device.install(cameras);
        screen = Device.launch();
        activity = screen.get();
    }

    private void restart(boolean... cameras) throws Exception {
        // A full teardown first, so the old activity's sensor listener is gone before the new
        // launch.
        screen.pause().stop().destroy();
        start(cameras);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // idle(0) runs the tasks the click posted for now, without moving the clock.
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that comes due, such as the
        // app's 2 s delays.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static int drawableRes(ImageView view) {
        // Gives the resource id the view's drawable was made from, so icons can be checked by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static File[] photos() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoFiles.FOLDER).listFiles();
        // listFiles gives null while the folder does not exist, so before the first photo this is
        // empty.
        return files == null ? new File[0] : files;
    }

    /** Takes a photo with the shutter and reads it back from its file. */
    private Bitmap shoot() throws Exception {
        int before = photos().length;
        // Moves the tap past the shutter's 2 s lockout, which
        // shutterSavesUprightMirroredCroppedPhotoAndShowsIt shows.
        idle(2100);
        click(R.id.ivShutter);
        File[] files = photos();
        assertEquals(before + 1, files.length);
        // Names hold the capture time and shots are at least 2.1 s apart, so the new file sorts
        // after the older ones, at index before.
        Arrays.sort(files);
        return BitmapFactory.decodeStream(new FileInputStream(files[before]));
    }

    /** True when the pixel at x, y (parts of the width and height) is near the colour. */
    private static boolean near(Bitmap b, float x, float y, int color) {
        // x and y run from 0 to 1 across the bitmap; on the 54x80 photo, (.2, .8) reads pixel (10,
        // 63).
        int p = b.getPixel((int) (x * (b.getWidth() - 1)), (int) (y * (b.getHeight() - 1)));
        // Each channel may be off by up to 39 to absorb JPEG losses.
        return Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    private void assertCorners(Bitmap b, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // Sampling at 20% and 80% stays well inside each quadrant, away from the borders where
        // JPEG smears colours.
        assertTrue(near(b, .2f, .2f, topLeft));
        assertTrue(near(b, .8f, .2f, topRight));
        assertTrue(near(b, .2f, .8f, bottomLeft));
        assertTrue(near(b, .8f, .8f, bottomRight));
    }

    private TabLayout tabs() {
        return view(R.id.tab_filter_list);
    }

    private View tabView(int index) {
        // Child 0 of the TabLayout is its strip of tab views.
        return ((ViewGroup) tabs().getChildAt(0)).getChildAt(index);
    }

    /** A finger on the preview from x0, y0 to x1, y1, lifted or not. */
    private void touch(float x0, float y0, float x1, float y1, boolean lift) {
        View preview = view(R.id.glsurfaceview_camera);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp and use pixel coordinates on the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // Without a lift the gesture stays open, as the exposure drags use it; swipes lift to
        // finish.
        if (lift) {
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        }
    }

    @Test
    public void startOpensFrontCameraWithTabsBadgeAndSensor() {
        assertTrue(activity instanceof CameraActivity);
        // Id 1 is the front camera from setUp's install(false, true).
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(activity.getString(R.string.filter_invert),
                ((TextView) tabView(24).findViewById(android.R.id.text1)).getText().toString());
        // Tabs run from 0 to 24, so there are exactly 25 filters, the last being invert.
        assertNull(tabs().getTabAt(25));
        assertEquals(40, tabView(0).findViewById(android.R.id.icon).getLayoutParams().width);
        assertEquals("0", ((TextView) view(R.id.adv_num)).getText().toString());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.pause().stop().destroy();
        // Destroying the activity must unregister its accelerometer listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void largeScreenUsesTheXlTabs() {
        assertEquals(128, tabView(0).findViewById(android.R.id.icon).getLayoutParams().width);
    }

    @Test
    public void shutterSavesUprightMirroredCroppedPhotoAndShowsIt() throws Exception {
        Bitmap photo = shoot();
        // Front camera (270) turned upright and mirrored, cropped to the 320x470 screen.
        assertEquals(54, photo.getWidth());
        assertEquals(80, photo.getHeight());
        // The net effect is a reflection across the top-right to bottom-left diagonal: red and
        // white swap corners, while green and blue stay.
        assertCorners(photo, WHITE, GREEN, BLUE, RED);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImgActivity.class.getName(), next.getComponent().getClassName());
        // photos()[0] is the saved file, since only one exists.
        assertEquals(photos()[0].getAbsolutePath(), next.getStringExtra("filePath"));
        // A second tap within 2 s takes nothing.
        click(R.id.ivShutter);
        assertEquals(1, photos().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rearCameraAndDeviceTurnTurnThePhotoUpright() throws Exception {
        click(R.id.switch_camera);
        // The rear camera (90) turns the shot a quarter clockwise without mirroring, so blue comes
        // from bottom left to top left.
        assertCorners(shoot(), BLUE, RED, WHITE, GREEN);
        // Held turned 90 degrees: the photo turns with it and lies landscape.
        CameraActivity.deviceOrientation = 90;
        Bitmap turned = shoot();
        // Camera 90 plus device 90 make a half turn, so the photo stays landscape and every colour
        // moves to the opposite corner.
        assertEquals(80, turned.getWidth());
        assertCorners(turned, WHITE, BLUE, GREEN, RED);
    }

    @Test
    public void ratioButtonCyclesCoversIconsAndCrop() throws Exception {
        int[] icons = {R.drawable.icon_rate_rect, R.drawable.icon_rate_squre, R.drawable.icon_rate_full};
        // Cover heights in pixels for ratios 1, 2 and 0, the order the clicks reach starting from
        // 0.
        int[] covers = {23, 75, 0};
        int[] heights = {80, 60, 80};
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_show_rate);
            // Runs the delayed work the click starts before the covers are read.
            idle(400);
            assertEquals((i + 1) % 3, PreviewRatio.current);
            assertEquals(icons[i], drawableRes(view(R.id.iv_show_rate)));
            assertEquals(covers[i], view(R.id.top_view_cover).getLayoutParams().height);
            assertEquals(covers[i], view(R.id.bottom_view_cover).getLayoutParams().height);
            Bitmap photo = shoot();
            // Ratio 1 keeps the whole 60x80 shot, ratio 2 crops it to 60x60, and ratio 0 trims it
            // to the screen's shape, 54x80.
            assertEquals(i == 2 ? 54 : 60, photo.getWidth());
            assertEquals(heights[i], photo.getHeight());
        }
    }

    @Test
    public void filterZeroKeepsColoursWhileFiltersVignetteAndBlurChangeThem() throws Exception {
        Bitmap plain = shoot();
        assertCorners(plain, WHITE, GREEN, BLUE, RED);
        tabView(4).performClick();
        assertEquals(4, FilterSettings.getFilterIndex());
        Bitmap mono = shoot();
        int p = mono.getPixel(40, 60);
        // Pixel (40, 60) lies in the red corner. Filter 4 leaves it with red below 200 and within
        // 10 of blue: grey, not red.
        assertTrue(Color.red(p) < 200 && Math.abs(Color.red(p) - Color.blue(p)) < 10);
        tabView(0).performClick();
        click(R.id.iv_vignette);
        // Corner pixel (1, 1) is white in the plain shot; with vignette on, its red falls below
        // 100.
        assertTrue(Color.red(shoot().getPixel(1, 1)) < 100);
        // Vignette is turned off again, so only the blur changes the next shot.
        click(R.id.iv_vignette);
        click(R.id.iv_lens_blur);
        click(R.id.high);
        // Beside the red and green border, far from the middle, the two colours run together.
        int edge = shoot().getPixel(52, 41);
        // Blur mixes green from just above into this red pixel, so its green channel gains more
        // than 20.
        assertTrue(Color.green(edge) > Color.green(plain.getPixel(52, 41)) + 20);
    }

    @Test
    public void noOutputFileStillShowsThePhoto() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file where the folder should be makes createOutputFile return null.
        assertTrue(new File(pictures, PhotoFiles.FOLDER).createNewFile());
        idle(2100);
        click(R.id.ivShutter);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With no file the intent has no path, yet the photo still reaches the next screen through
        // BitmapCache, 54 wide as usual.
        assertNull(next.getStringExtra("filePath"));
        assertEquals(54, BitmapCache.get("bitmap").getWidth());
    }

    @Test
    public void selfTimerCountsDownShootsAndIsCancelledOnStop() throws Exception {
        // Each click moves to the next delay, 2, 5 and 10 s, then off, and then wraps.
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer};
        for (int icon : icons) {
            click(R.id.iv_delay);
            assertEquals(icon, drawableRes(view(R.id.iv_delay)));
        }
        // One more click wraps back to 2 s.
        click(R.id.iv_delay);
        click(R.id.ivShutter);
        TextView count = view(R.id.tv_counting_down);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        // A tap during the countdown only shows a toast and leaves the countdown running.
        click(R.id.ivShutter);
        assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals("1", count.getText().toString());
        // No photo is saved until the count reaches zero.
        assertEquals(0, photos().length);
        idle(1000);
        assertEquals(1, photos().length);
        assertEquals(View.GONE, count.getVisibility());
        idle(2100);
        // A second 2 s countdown is started and then stopped with the activity; 5 s later nothing
        // new has been saved.
        click(R.id.ivShutter);
        screen.pause().stop();
        idle(5000);
        assertEquals(1, photos().length);
    }

    @Test
    public void filterButtonSlidesTabsAndTabSetsFilter() {
        click(R.id.btn_camera_filter);
        idle(200);
        // Opened, the tabs slide up further than the bottom bar's height.
        assertTrue(tabs().getTranslationY() < -view(R.id.rl_bottom).getHeight());
        // Tapping a tab's view selects it, and the app's listener sets the filter index.
        tabView(7).performClick();
        assertEquals(7, FilterSettings.getFilterIndex());
        click(R.id.btn_camera_filter);
        idle(200);
        assertEquals(0f, tabs().getTranslationY(), 0f);
    }

    @Test
    public void randomFilterReachesAllBeforeRepeatingAndShowsName() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            int index = FilterSettings.getFilterIndex();
            // 25 clicks give 25 distinct indexes, so every filter from 0 to 24 comes before any
            // repeat.
            assertTrue(seen.add(index));
            assertTrue(tabView(index).isSelected());
        }
        TextView name = view(R.id.filter_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        // A 26th click shows a name again, and that name hides once 2 s have passed.
        click(R.id.iv_random_filter_btn);
        idle(2100);
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void dragSetsExposureAndBarHidesAfter() {
        View bar = view(R.id.vsb);
        touch(160, 300, 160, 230, false);
        // Progress 7 on the -6..6 bar is EV +1, which the activity writes into the camera
        // parameters.
        assertEquals(7, ((android.widget.SeekBar) bar).getProgress());
        assertEquals(1, ShotCamera.parameters.getExposureCompensation());
        touch(160, 300, 160, 100, false);
        assertEquals(2, ShotCamera.parameters.getExposureCompensation());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 2.1 s without movement hides the bar; INVISIBLE keeps its space in the layout, unlike
        // GONE.
        idle(2100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void resumePutsBarMiddleAndSendsItsExposure() throws Exception {
        ShotCamera.minEv = -2;
        ShotCamera.maxEv = 4;
        restart(false, true);
        // The range -2..4 has 7 steps; the middle, progress 3, is EV 3 + (-2) = 1, and that value
        // is sent on resume.
        assertEquals(3, ((android.widget.SeekBar) view(R.id.vsb)).getProgress());
        assertEquals(1, ShotCamera.parameters.getExposureCompensation());
    }

    @Test
    public void noExposureControlHidesBarForGood() throws Exception {
        ShotCamera.minEv = 0;
        ShotCamera.maxEv = 0;
        // With min and max both 0, the bar is GONE, and a drag does not bring it back.
        restart(false, true);
        touch(160, 300, 160, 200, false);
        assertEquals(View.GONE, view(R.id.vsb).getVisibility());
    }

    @Test
    public void switchSwapsCamerasAndSavesChoice() {
        click(R.id.switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(activity.getSharedPreferences("front_rear", 0).getBoolean("isFront", true));
        click(R.id.switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.getSharedPreferences("front_rear", 0).getBoolean("isFront", false));
    }

    @Test
    public void oneCameraHidesSwitch() throws Exception {
        // restart(false) installs a single rear camera at id 0.
        restart(false);
        assertEquals(View.GONE, view(R.id.switch_camera).getVisibility());
    }

    @Test
    public void vignetteTogglesWithIconAndName() {
        click(R.id.iv_vignette);
        assertTrue(FilterSettings.isVignette());
        assertEquals(R.drawable.icon_vignette_on, drawableRes(view(R.id.iv_vignette)));
        // The toggle shows the vignette's name in filter_text, and hides it 2 s later.
        assertEquals(activity.getString(R.string.filter_vignette), ((TextView) view(R.id.filter_text)).getText().toString());
        idle(2100);
        assertEquals(View.GONE, view(R.id.filter_text).getVisibility());
        click(R.id.iv_vignette);
        assertFalse(FilterSettings.isVignette());
        assertEquals(R.drawable.icon_vignette, drawableRes(view(R.id.iv_vignette)));
    }

    @Test
    public void lensBlurChooserLevelsAndOff() {
        View chooser = view(R.id.lens_blur_layout);
        TextView high = view(R.id.high);
        TextView low = view(R.id.low);
        click(R.id.iv_lens_blur);
        assertEquals(1f, chooser.getAlpha(), 0f);
        idle(2100);
        // After 2.1 s the chooser is animating out and its level buttons are disabled.
        assertFalse(high.isEnabled());
        assertTrue(chooser.getAnimation() != null);
        click(R.id.iv_lens_blur);
        click(R.id.low);
        assertEquals(0.015f, FilterSettings.getBlurRadius(), 0f);
        // The chosen level is marked by its text colour.
        assertEquals(0xfffa9c14, low.getCurrentTextColor());
        click(R.id.high);
        assertEquals(0.03f, FilterSettings.getBlurRadius(), 0f);
        assertEquals(R.drawable.icon_lensblur_on, drawableRes(view(R.id.iv_lens_blur)));
        // A tap while a level is set turns blur off and puts the level colours back to white.
        click(R.id.iv_lens_blur);
        assertFalse(FilterSettings.isLensBlur());
        assertEquals(Color.WHITE, high.getCurrentTextColor());
    }

    @Test
    public void albumOpensGallery() {
        click(R.id.btn_camera_album);
        // The gallery is reached through the CATEGORY_APP_GALLERY intent rather than a named app.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void badgeFollowsCountBroadcastAndButtonOpensWall() {
        // The count goes as a string extra and the badge shows it as is; setPackage keeps the
        // broadcast within the app.
        activity.sendBroadcast(new Intent(AppCountReceiver.ACTION_COUNT).putExtra(AppCountReceiver.EXTRA_COUNT, "5")
                .setPackage(activity.getPackageName()));
        // Lets the receiver run; Robolectric delivers broadcasts through the main looper.
        idle(0);
        assertEquals("5", ((TextView) view(R.id.adv_num)).getText().toString());
        click(R.id.btn_appwall);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App wall"));
    }

    @Test
    public void backCollapsesTabsThenLeavesWithSlide() {
        click(R.id.btn_camera_filter);
        idle(200);
        // The first back press with the tabs open only slides them back down.
        activity.onBackPressed();
        idle(200);
        assertFalse(activity.isFinishing());
        assertEquals(0f, tabs().getTranslationY(), 0f);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving sets in_from_left as the enter animation of the screen shown next.
        assertEquals(R.anim.in_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void accelerometerSetsOrientationBuckets() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Degrees of turn -> the bucket; the borders 45, 135, 225 and 315 leave it as it was.
        int[][] cases = {{90, 90}, {46, 90}, {45, 90}, {180, 180}, {135, 180}, {270, 270}, {225, 270}, {314, 270}, {315, 270}, {0, 270}, {10, 0}, {359, 0}};
        for (int[] c : cases) {
            double a = Math.toRadians(c[0]);
            // Gravity of 9.8 is split by the turn angle a: x = -9.8 sin a and y = 9.8 cos a, so a
            // = 0 is upright.
            float[] values = {(float) (-9.8 * Math.sin(a)), (float) (9.8 * Math.cos(a)), 0f};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
            // Cases run in order and build on one another: each border case expects the bucket the
            // previous case left.
            idle(0);
            assertEquals("at " + c[0], c[1], CameraActivity.deviceOrientation);
        }
    }

    @Test
    public void beautyFilterComesBack2sAfterNextStart() throws Exception {
        idle(2100);
        tabView(1).performClick();
        restart(false, true);
        // Straight after the new start the filter is 0; tab 1 comes back only once 2 s have
        // passed.
        assertEquals(0, FilterSettings.getFilterIndex());
        idle(2100);
        assertEquals(1, FilterSettings.getFilterIndex());
        assertTrue(tabView(1).isSelected());
    }

    @Test
    public void swipeMovesToNextOrPreviousFilterWrapping() {
        // A 200 px swipe to the left moves to the next filter, from 0 to 1.
        touch(250, 200, 50, 200, true);
        assertEquals(1, FilterSettings.getFilterIndex());
        touch(50, 200, 250, 200, true);
        // Two swipes to the right go from 1 to 0 and then wrap from 0 to the last filter, 24.
        touch(50, 200, 250, 200, true);
        assertEquals(24, FilterSettings.getFilterIndex());
        // A 10 px move is too short to count as a swipe.
        touch(160, 200, 150, 200, true);
        assertEquals(24, FilterSettings.getFilterIndex());
    }

    @Test
    public void photoScreenShowsTheShotAndBackSlides() throws Exception {
        shoot();
        // Starts the photo screen with the very intent the camera screen sent.
        Activity shown = Robolectric.buildActivity(ShowImgActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The photo screen shows the same Bitmap object that was put in BitmapCache, not one read
        // back from the file.
        assertSame(BitmapCache.get("bitmap"), ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_photo)).getDrawable()).getBitmap());
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        shown.finishAfterTransition(); // the system's answer to the back press
        assertEquals(R.anim.in_from_left, shadowOf(shown).getPendingTransitionEnterAnimationResourceId());
    }
}
