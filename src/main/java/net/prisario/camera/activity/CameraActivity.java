/*
 * Runs the camera screen: it builds a CameraController on the GL preview view, wires every
 * on-screen control to it through onClick, and opens ShowImgActivity with each captured bitmap.
 * Filter, vignette, lens blur and blur level live in the static FilterSettings, and each change is
 * followed by cameraController.refreshFilter() so the renderer picks it up. Exposure is driven by
 * vertical drags on the preview, which move the seek bar and send an offset to the camera.
 * Lifecycle order matters: onCreate reads preferences before initViews builds the controller,
 * onResume restarts preview and re-applies exposure, and onDestroy releases the camera and resets
 * the shared static settings.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Selfie.Photo.R;
import com.prisario.ad.AdController;
import com.prisario.appwall.AppCountReceiver;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.resource.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.config.FilterSettings;
import net.prisario.config.PreviewRatio;
import net.prisario.config.RatioCallback;
import net.prisario.core.camera.BitmapCache;
import net.prisario.core.camera.CameraController;
import net.prisario.core.camera.CameraIds;
import net.prisario.core.storage.PhotoFiles;

/**
 * Activity hosting the live preview, the shutter with its optional countdown, filter tabs, preview
 * ratio covers, lens blur and vignette toggles, and a camera switch; it handles its own button
 * clicks through onClick.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 设备当前方向（0/90/180/270）
     */
    public static int deviceOrientation = 0;
    /**
     * onStop 时保存的曝光进度
     */
    public static int savedSeekProgress = 0;
    /**
     * Created in initViews; most handlers check it for null because a few click and lifecycle
     * paths can run while it is missing.
     */
    private CameraController cameraController;
    private long lastClickTime;//上次拍摄的时间
    private boolean frontCamera;
    private ProgressBar progressBar;
    private TabLayout filterTabs;
    private TextView filterNameText;
    private VerticalSeekBar verticalSeekBar;
    private ImageButton vignetteButton;
    private ImageButton lensBlurButton;
    private boolean vignetteOn;
    private boolean lensBlurOn; //模糊滤镜开
    private ImageButton rateButton;
    private View bottomCover;
    private View topCover;
    /**
     * Screen height minus width, i.e. the space left around a square preview; the square cover
     * animation uses half of it.
     */
    private int topSpace;
    /**
     * Screen height minus the height of a 3:4 preview at full width; each cover is half of it in
     * the rect mode.
     */
    private int bottomSpace;
    private int screenWidth;
    private int screenHeight;
    //----------------倒计时变量---------------
    private boolean timerEnabled;// 是否已开启倒计时
    private int delayMode;// 延时拍摄状态，决定时间
    private Handler countdownHandler;//倒计时处理器
    private TextView countdownText;
    private boolean counting;//是否正在倒计时
    private int countdownTotal;//倒计时总数
    private int countdownSeconds;//当前倒计时数字
    private ImageButton delayButton; //设置倒计时 按钮
    //-----------------曝光---------------
    private int seekProgress;
    private int maxExposure;//最大曝光度
    private int minExposure;//最小曝光位
    private int bottomBarHeight;//拍照区下方区域高度
    private boolean filterTabShown;//滤镜tab是否在界面上
    private RelativeLayout appWallLayout;
    private ImageButton appWallButton;
    private TextView advNumText;
    private AppCountReceiver appCountReceiver;
    private LinearLayout lensBlurLayout;
    private TextView highText;
    private TextView lowText;
    /**
     * Shuffled filter indexes consumed from the front by the random filter button, so each filter
     * comes up once before the list is rebuilt.
     */
    private List<Integer> randomFilters;
    private SharedPreferences preferences;
    /**
     * -1 means the id has not been looked up yet; the first camera switch fills it from CameraIds.
     */
    private int frontCameraId = -1;
    private int rearCameraId = -1;
    //传感器 监听
    private OrientationListener orientationListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Raw screen coordinates of the last point that changed exposure, used as the reference for
     * the 60-pixel drag threshold.
     */
    float touchX = 0;
    float touchY = 0;
    /**
     * Forwards tab selections to selectFilter without the name overlay; selectFilter calls
     * tab.select() itself, so a programmatic selection re-enters here once for a new tab.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int index = tab.getPosition();
            selectFilter(index, false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Optionally shows the filter name for 2 seconds, removing any pending hide first so a fast
     * second change gets its full 2 seconds. It then selects the matching tab and stores the index
     * and refreshes the renderer only when the controller exists.
     */
    private void selectFilter(int index, boolean showText) {
        if (showText) {
            filterHandler.removeCallbacks(hideFilterTextTask);
            String filterName = getString(FilterResources.getNameRes(index));
            filterNameText.setVisibility(View.VISIBLE);
            filterNameText.setText(filterName);
            filterHandler.postDelayed(hideFilterTextTask, 2000);
        }
        if (filterTabs.getTabAt(index) != null) {
            filterTabs.getTabAt(index).select();
        }
        if (cameraController != null) {
            FilterSettings.setFilterIndex(index);
            cameraController.refreshFilter();
        }
    }

    /**
     * 倒计时拍摄
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Runs once per second on countdownHandler: it shows the current number and decrements
            // it, and on reaching zero it hides the text, restores the count for the next press
            // and shoots. With 5 seconds it shows 5, 4, 3, 2, 1 and fires one second after showing
            // 1, about 5 seconds after the press.
            if (countdownSeconds > 0) {
                counting = true;
                countdownText.setText(String.valueOf(countdownSeconds));
                countdownSeconds--;
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                countdownText.setVisibility(View.GONE);
                countdownSeconds = countdownTotal;
                takePicture();
                counting = false;
            }
        }
    };
    /**
     * Shoots only when the controller exists and the 2-second click guard passes. The output path
     * may be null when no file could be created, and that null is passed on to the controller and
     * into the intent extra.
     */
    private void takePicture() {
        if (cameraController != null && !isClickTooFast()) {
            lastClickTime = System.currentTimeMillis();
            Log.e("!","点击 开始计时:"+lastClickTime);
            // The path is captured by the callback below, so the viewer activity receives the same
            // path the controller was told to write.
            final File file = PhotoFiles.createOutputFile();
            String path = file != null ? file.getAbsolutePath() : null;
            cameraController.setOutputPath(path);
            cameraController.takePicture(new CameraController.PictureCallback() {
                @Override
                public void onPictureTaken(Bitmap bitmap) {
                    // The bitmap goes through the shared BitmapCache under the key "bitmap"
                    // instead of the intent, and the viewer is started with only the file path.
                    BitmapCache.put("bitmap", bitmap);
                    Intent intent=new Intent(CameraActivity.this,ShowImgActivity.class);
                    intent.putExtra("filePath",path);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    progressBar.setVisibility(View.GONE);
                }
            }, frontCamera);
        }
    }
    /**
     * 是否快速拍摄
     */
    private synchronized boolean isClickTooFast() {
        // Returns true when less than 2000 ms have passed since lastClickTime; otherwise it
        // records the new time and returns false. Example: last shot at t=10000, a tap at t=11500
        // gives 1500 < 2000, so it is rejected and lastClickTime stays at 10000.
        boolean tooFast = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < 2000){
            tooFast = true;
        }else{
            lastClickTime = currentClickTime;
        }
        return tooFast;
    }

    /**
     * Builds the controller from the screen size and the ratio spaces, starts the preview, reads
     * the exposure range, then binds every view and listener. It must run after preferences and
     * FilterSettings are set up in onCreate, because the controller receives those preferences.
     */
    private void initViews() {
        SwitchGLSurfaceView cameraView = findViewById(R.id.glsurfaceview_camera);
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();
        // Example on a 1080x1920 screen: topSpace = 1920 - 1080 = 840, and bottomSpace = 1920 -
        // (1080 / 3 * 4) = 1920 - 1440 = 480 (integer division, so 1080 / 3 is 360).
        topSpace = screenHeight - screenWidth;
        bottomSpace = screenHeight - (screenWidth / 3 * 4);
        cameraController = new CameraController(this,cameraView,screenWidth,screenHeight,topSpace,bottomSpace,preferences);
        cameraController.refreshFilter();
        cameraController.startPreview();
        maxExposure = cameraController.getMaxExposure();
        minExposure = cameraController.getMinExposure();
        // The seek bar runs from 0 to max - min, so position |min| is the zero-exposure point; for
        // a range of -12..12 this starts the bar at 12.
        seekProgress = Math.abs(minExposure);
        cameraView.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchListener() {
            @Override
            public void onSwitch() {
                hideFilterTabs();
                hideSeekBar();
                if (FilterSettings.isLensBlur()) {
                    resetLensBlurTimer();
                }
            }
        });
       // Any touch on the preview closes the filter tabs and re-shows the lens blur chooser when
       // blur is on. A vertical drag changes exposure one step per 60 pixels of travel, and the
       // listener always consumes the event.
       cameraView.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                   case MotionEvent.ACTION_DOWN:
                       hideFilterTabs();
                       hideSeekBar();
                       if (FilterSettings.isLensBlur()) {
                           resetLensBlurTimer();
                       }
                       touchX = event.getRawX();
                       touchY = event.getRawY();
                       break;
                   case MotionEvent.ACTION_MOVE:
                       hideSeekBar();
                       if (FilterSettings.isLensBlur()) {
                           resetLensBlurTimer();
                       }
                       int progress = verticalSeekBar.getProgress();
                       float y = event.getRawY();
                       // Moving down by more than 60 px lowers the bar by one, clamped at 0.
                       // touchY then moves to the new point, so one event gives at most one step.
                       // Example: touchY 500, move to 570: progress drops by 1 and touchY becomes
                       // 570.
                       if (y > touchY + 60) {
                           Log.i("tracer-actionMove", "----");
                           progress = progress - 1;
                           if (progress < 0) {
                               progress = 0;
                           }
                           verticalSeekBar.setProgress(progress);
                           // The camera gets the position shifted by |min|: with min -12, progress
                           // 13 sends +1 and progress 0 sends -12.
                           cameraController.setExposure(progress -  Math.abs(minExposure));
                           seekProgress = progress - Math.abs(minExposure);
                           touchY = y;
                       }
                       // Moving up by more than 60 px raises the bar by one, clamped at its max.
                       if (y + 60 < touchY) {
                           Log.i("tracer-actionMove", "++++");
                           progress = progress + 1;
                           if (progress > verticalSeekBar.getMax()) {
                               progress = verticalSeekBar.getMax();
                           }
                           verticalSeekBar.setProgress(progress);
                           cameraController.setExposure(progress -  Math.abs(minExposure));
                           seekProgress = progress - Math.abs(minExposure);
                           touchY = y;
                       }
                       break;
                   case MotionEvent.ACTION_UP:
                       break;
               }
               return true;
           }
       });
        // The switch button is hidden on single-camera devices, so the camera switch case in
        // onClick never runs there.
        ImageButton cameraSwitchBtn = findViewById(R.id.switch_camera);
        if (cameraController.getCameraCount() > 1) {
            cameraSwitchBtn.setOnClickListener(this);
        } else {
            cameraSwitchBtn.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_camera_filter).setOnClickListener(this);
        findViewById(R.id.btn_camera_album).setOnClickListener(this);
        appWallButton = findViewById(R.id.btn_appwall);
        appWallButton.setOnClickListener(this);
        findViewById(R.id.ivShutter).setOnClickListener(this);
        progressBar = findViewById(R.id.pb_taking_pic);
        verticalSeekBar = findViewById(R.id.vsb);
        // The bar is not clickable or focusable, so exposure changes only through drags on the
        // preview.
        verticalSeekBar.setClickable(false);
        verticalSeekBar.setFocusable(false);
        delayButton = findViewById(R.id.iv_delay);
        delayButton.setOnClickListener(this);
        vignetteButton = findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);
        lensBlurButton = findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);
        filterNameText = findViewById(R.id.filter_text);
        filterNameText.setVisibility(View.GONE);
        filterTabs = findViewById(R.id.tab_filter_list);
        // One tab per filter, so tab positions match filter indexes and selectFilter can use the
        // same index for both.
        for (int i = 0; i < FilterResources.COUNT; i++) {
            TabLayout.Tab newTab = filterTabs.newTab();
            if(smallScreen){
            newTab.setCustomView(R.layout.item_tab);}
            else{
                newTab.setCustomView(R.layout.item_tab_xl);
            }
            newTab.setText(FilterResources.getNameRes(i));
            newTab.setIcon(FilterResources.getIconRes(i));
            filterTabs.addTab(newTab);
        }
        filterTabs.addOnTabSelectedListener(tabSelectedListener);
        findViewById(R.id.iv_random_filter_btn).setOnClickListener(this);
        countdownText = findViewById(R.id.tv_counting_down);
        rateButton = findViewById(R.id.iv_show_rate);
        rateButton.setOnClickListener(this);
        bottomCover = findViewById(R.id.bottom_view_cover);
        topCover = findViewById(R.id.top_view_cover);
        final RelativeLayout bottomLayout = findViewById(R.id.rl_bottom);
        // The bottom bar height is only known after layout, so it is read in a posted task; the
        // extra 10 px adds to the distance the filter tabs slide up.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                bottomBarHeight = bottomLayout.getHeight()+10;
            }
        });
        lensBlurLayout = findViewById(R.id.lens_blur_layout);
        // The lens blur chooser starts fully transparent but not GONE, which lets
        // resetLensBlurTimer show it later.
        lensBlurLayout.setAlpha(0f);
        highText = findViewById(R.id.high);
        lowText = findViewById(R.id.low);
        highText.setOnClickListener(this);
        lowText.setOnClickListener(this);
        appWallLayout = findViewById(R.id.appwall_layout);
        AdController.getInstance().init(this, 0, 3000);
    }
    /**
     * Set in onCreate from the physical screen diagonal, before initViews, where it picks the tab
     * item layout.
     */
    private boolean smallScreen = false;
    /**
     * Grows both covers from 0 to bottomSpace / 2 over 300 ms, leaving a 3:4 window. The bottom
     * cover stays pinned to the screen bottom through a top margin of screenHeight - height. With
     * bottomSpace 480, each cover ends 240 px tall.
     */
    private void animateToRect() {
        ValueAnimator bottomAni = ValueAnimator.ofInt(0, bottomSpace / 2);
        bottomAni.setDuration(300);
        bottomAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                params.setMargins(0, screenHeight - progress, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });
        ValueAnimator topAni = ValueAnimator.ofInt(0, bottomSpace / 2);
        topAni.setDuration(300);
        topAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                topCover.setLayoutParams(params);
            }
        });
        bottomAni.start();
        topAni.start();
    }

    /**
     * Grows both covers from the rect size to topSpace / 2, leaving a square window. With the
     * 1080x1920 numbers this goes from 240 to 420 px, and 1920 - 840 = 1080 equals the width.
     */
    private void animateToSquare() {
        ValueAnimator bottomAni = ValueAnimator.ofInt(bottomSpace / 2, topSpace / 2);
        bottomAni.setDuration(300);
        bottomAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                params.setMargins(0, screenHeight - progress, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });
        ValueAnimator topAni = ValueAnimator.ofInt(bottomSpace / 2, topSpace / 2);
        topAni.setDuration(300);
        topAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                topCover.setLayoutParams(params);
            }
        });
        bottomAni.start();
        topAni.start();
    }

    /**
     * Shrinks both covers from bottomSpace / 2 to 0. The start is the rect size whatever the
     * previous mode was, so from square the covers jump to the rect height before shrinking.
     */
    private void animateToFull() {
        ValueAnimator bottomAni = ValueAnimator.ofInt(bottomSpace / 2, 0);
        bottomAni.setDuration(300);
        bottomAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                params.setMargins(0, screenHeight - progress, 0, 0);
                bottomCover.setLayoutParams(params);
            }
        });
        ValueAnimator topAni = ValueAnimator.ofInt(bottomSpace / 2, 0);
        topAni.setDuration(300);
        topAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, progress);
                params.setMargins(0, 0, 0, 0);
                topCover.setLayoutParams(params);
            }
        });
        bottomAni.start();
        topAni.start();

    }
    /**
     * Posts the 2-second hide of the filter name overlay for filter changes, vignette and the blur
     * level buttons.
     */
    private Handler filterHandler = new Handler();
    private Runnable hideFilterTextTask = new Runnable() {
        @Override
        public void run() {
            if(filterNameText!=null) {
                filterNameText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Used only for the delayed restore of filter 1 posted in onResume and removed in onDestroy.
     */
    Handler beautyHandler = new Handler();
    /**
     * 上次退出时使用的是索引 1 的滤镜，则重新选中它
     */
    Runnable restoreBeautyTask = new Runnable() {
        @Override
        public void run() {
            // onDestroy sets "isBeauty" when filter 1 was active; 2 seconds after resume this
            // selects its tab, applies it and clears the flag so it is restored only once.
            // Selecting the tab also fires tabSelectedListener.
            if (preferences.getBoolean("isBeauty", false)) {
                filterTabs.getTabAt(1).select();
                FilterSettings.applyFilter(CameraActivity.this, 1, false, false);
                cameraController.refreshFilter();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    /**
     * Only calls the bar's auto-hide while the bar is not GONE; devices with no exposure range
     * keep it GONE.
     */
    private void hideSeekBar() {
        if (verticalSeekBar.getVisibility() != View.GONE) {
            verticalSeekBar.setAutoHide(true);
        }
    }

    /**
     * A max of 0 means the camera reports no exposure control, so the bar is hidden. Otherwise its
     * range is set to max - min and the listener is replaced with an empty one.
     */
    private void setupSeekBar() {
        if (maxExposure != 0) {
            verticalSeekBar.setMax(maxExposure - minExposure);
            // Exposure is sent to the camera only when the position differs from the zero-EV
            // position |min|; like the drag, it sends the position less |min|.
            if (seekProgress != Math.abs(minExposure)) {
                cameraController.setExposure(seekProgress - Math.abs(minExposure));
            }
            verticalSeekBar.setProgress(seekProgress);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables the High and Low texts and, unless the chooser is GONE, shows it at full alpha
     * with a 2-second fade.
     */
    private void resetLensBlurTimer() {
        highText.setEnabled(true);
        lowText.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            setLensBlurVisible(true);
        }
    }

    /**
     * 显示 高 低 选择控件，参数为 true 时 2 秒后淡出
     *
     * @param lensBlurEnabled
     */
    public void setLensBlurVisible(boolean lensBlurEnabled) {
        // Any pending fade and running animation are cancelled first, so repeated calls restart
        // the 2-second countdown.
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        if (lensBlurEnabled) {
            lensBlurLayout.postDelayed(hideLensBlurTask, 2000L);
        }
    }

    /**
     * Every close of this screen plays the slide-back transition, including the exit through the
     * ad callback.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 隐藏 高 低 选择控件
     */
    public void hideLensBlurLayout() {
        // Same reset as setLensBlurVisible, but the fade is posted with 0 delay, so it starts on
        // the next message loop pass.
        lensBlurLayout.removeCallbacks(hideLensBlurTask);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        lensBlurLayout.postDelayed(hideLensBlurTask, 0);
    }

    /**
     * Fades the chooser from 1 to 0 over one second and keeps it at 0 through fill-after. It also
     * disables High and Low so the invisible texts ignore taps until resetLensBlurTimer enables
     * them.
     */
    private Runnable hideLensBlurTask = new Runnable() {
        @Override
        public void run() {
            lensBlurLayout.clearAnimation();
            final AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
            alphaAni.setDuration(1000);
            alphaAni.setFillAfter(true);
            lensBlurLayout.setAnimation(alphaAni);
            alphaAni.start();
            highText.setEnabled(false);
            lowText.setEnabled(false);
        }
    };
    /**
     * Returns every filter index from 0 to COUNT - 1 exactly once, in random order.
     */
    public List<Integer> shuffleFilterIndexes() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < FilterResources.COUNT; i++) {
            list.add(i);
        }
        Collections.shuffle(list);
        return list;
    }

    /**
     * The first back press closes the filter tabs; otherwise the exit ad is shown and the activity
     * finishes from its callback.
     */
    @Override
    public void onBackPressed() {
        if (filterTabShown) {
            hideFilterTabs();
        } else {
            AdController.getInstance().showExitAd(this, new Runnable() {
                @Override
                public void run() {
                    CameraActivity.this.finish();
                }
            });
        }
    }
    /**
     * Slides the tabs from the raised offset back to 0 in 100 ms; the flag clears only when the
     * animation ends or is cancelled, so a call during the slide can start a second animation.
     */
    private void hideFilterTabs() {
        if (filterTabShown) {
            // The start offset must match the end offset in showFilterTabs, or the tabs would jump
            // at the start.
            ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", -filterTabs.getHeight() - bottomBarHeight, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterTabShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterTabShown = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Lifts the tabs by their own height plus bottomBarHeight, which puts them above the bottom
     * controls, and sets the flag when the animation finishes.
     */
    private void showFilterTabs() {
        Log.i("tracer", -filterTabs.getHeight() - bottomBarHeight + "");
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", 0, -filterTabs.getHeight() - bottomBarHeight);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterTabShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterTabShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
  /**
   * Picks the layout by screen size, sets up the app wall count and its receiver, loads the camera
   * preferences, builds the views, and starts the accelerometer listener that feeds sensorHandler.
   */
  @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       //------------------------适配代码------------------------------------
       DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);

       // Pixels divided by dots per inch gives inches. Example: 1080/400 = 2.7 and 1920/400 = 4.8,
       // so the diagonal is about 5.5 and the small layout is used.
       float width = dm.widthPixels/dm.xdpi;

       float height = dm.heightPixels/dm.ydpi;

       //计算尺寸
       double diagonal = Math.sqrt(Math.pow(width,2)+Math.pow(height,2));
       if(diagonal<6.5){
           smallScreen = true;
       }else {
           smallScreen = false;
       }
       if (smallScreen) {
           setContentView(R.layout.activity_camera);
       } else {
           setContentView(R.layout.activity_camera_xl);
       }
       //-------------------------适配代码----------------------------
        //appwall
        AppWall.init(getApplicationContext(), new AppWallConfig().setDebug(false).setStyle(0).setAutoPopup(false));
        // The badge shows the initial count, and the receiver below keeps it current until
        // onDestroy unregisters it.
        advNumText = findViewById(R.id.adv_num);
        advNumText.setText(AppWall.getAppCount(this));
        appCountReceiver = new AppCountReceiver(new AppCountReceiver.Listener() {
            @Override
            public void onCountChanged(String count) {
                advNumText.setText(count + "");
            }
        });
        appCountReceiver.register(CameraActivity.this);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
         // The "isFront" key defaults to true, so a first launch uses the front camera; the switch
         // case in onClick writes it back.
         preferences =  getSharedPreferences("front_rear", MODE_PRIVATE);
         frontCamera = preferences.getBoolean("isFront", true); //首次启动默认是前置摄像头
         FilterSettings.init(this); //设置基本参数
         // This must follow FilterSettings.init and the preferences read, because the controller
         // and refreshFilter rely on both.
         initViews();
        //传感器数据
         sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
         sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
         // The listener reports through sensorHandler, which turns raw angles into
         // deviceOrientation; the listener is removed in onDestroy.
         orientationListener = new OrientationListener(sensorHandler);
         sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
         //====随机数
         randomFilters = shuffleFilterIndexes();
  }
    /**
     * Cancels a running countdown and restores the count, so returning to the screen never fires a
     * shot started before it was hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        countdownText.setVisibility(View.GONE);
        counting = false;
        countdownSeconds = countdownTotal;
        if(countdownHandler!=null&&countdownTask!=null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
        // The exposure value is kept in a static field, so it outlives this instance.
        savedSeekProgress = seekProgress;
    }

    /**
     * Message 888 carries device orientation in degrees in arg1, and the handler buckets it into
     * 0/90/180/270. Exact boundary values (0, 45, 135, 225, 315) match no branch and leave
     * deviceOrientation unchanged.
     */
    private Handler sensorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int orientation = msg.arg1;
                    if (orientation > 45 && orientation < 135) {
                        CameraActivity.deviceOrientation = 90;
                    } else if (orientation > 135 && orientation < 225) {
                        CameraActivity.deviceOrientation = 180;
                    } else if (orientation > 225 && orientation < 315) {
                        CameraActivity.deviceOrientation = 270;
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        CameraActivity.deviceOrientation = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Releases the renderer and camera, and saves whether filter 1 was active for the restore
     * after the next resume. It then resets the static ratio, blur, vignette and filter index so a
     * new instance starts from defaults.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appCountReceiver.unregister(CameraActivity.this);
        sensorManager.unregisterListener(orientationListener);
        beautyHandler.removeCallbacks(restoreBeautyTask);
        if (cameraController != null) {
            cameraController.releaseRenderer();
            cameraController.releaseCamera();
        }
        if (filterTabs != null) {
            filterTabs.removeOnTabSelectedListener(tabSelectedListener);
        }
        // This check must run before setFilterIndex(0) below, which would always clear it.
        if (FilterSettings.getFilterIndex() == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }
        PreviewRatio.current=0;
        FilterSettings.setLensBlur(false);
        FilterSettings.setVignette(false);
        FilterSettings.setFilterIndex(0);
        delayButton.setImageResource(R.drawable.icon_timer);
        countdownSeconds = 0;
        timerEnabled = false;
    }

    /**
     * The preview is stopped here and restarted in onResume, so the two must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.b.b.b_2.a(this);
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    /**
     * Restarts the preview and re-applies exposure from the middle of the range, then schedules
     * the filter 1 restore 2 seconds later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.cl);
        appWallLayout.setAnimation(animation);
        animation.start();
        com.b.b.b_2.b(this);
        if (cameraController != null) {
            // Example: range -12..12 gives 12, which equals |min|, so setupSeekBar sends nothing;
            // range -4..8 gives 6, which differs from 4, so it sends 6 - 4 = 2.
            seekProgress = (maxExposure - minExposure) / 2;
            cameraController.startPreview();
            setupSeekBar();
        }
        progressBar.setVisibility(View.GONE);
        beautyHandler.postDelayed(restoreBeautyTask, 2000);
    }


    /**
     * Central click handler for all buttons; each case updates the matching icon and
     * FilterSettings, then asks the controller to re-render.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_show_rate:
                // PreviewRatio decides the next mode and calls back with it; each callback changes
                // the icon and animates the covers.
                PreviewRatio.toggle(new RatioCallback() {
                    @Override
                    public void onSquare() {
                        //toSquare
                        rateButton.setImageResource(R.drawable.icon_rate_squre);
                        animateToSquare();
                    }

                    @Override
                    public void onRect() {
                        //toRect
                        rateButton.setImageResource(R.drawable.icon_rate_rect);
                        animateToRect();
                    }

                    @Override
                    public void onFull() {
                        //toFull
                        rateButton.setImageResource(R.drawable.icon_rate_full);
                        animateToFull();
                    }
                });
                break;
            case R.id.switch_camera:
                if (cameraController != null) {
                    // Ids are looked up once and cached; when the cached id is not available, the
                    // fallback is camera 0 for rear and 1 for front.
                    if (frontCamera) {//设置 前后 id
                        if (rearCameraId == -1) {
                            rearCameraId = CameraIds.back;
                        }
                        cameraController.switchCamera(cameraController.isCameraAvailable(rearCameraId) ? rearCameraId : 0);
                        frontCamera = false;
                    } else {
                        if (frontCameraId == -1) {
                            frontCameraId = CameraIds.front;
                        }
                        cameraController.switchCamera(cameraController.isCameraAvailable(frontCameraId) ? frontCameraId : 1);
                        frontCamera = true;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFront", frontCamera);
                    editor.apply();
                }
                // These lines run even when the controller is null; after a switch they read the
                // new camera's exposure range and reset the bar to its zero point.
                maxExposure = cameraController.getMaxExposure();
                minExposure = cameraController.getMinExposure();
                seekProgress = Math.abs(minExposure);
                setupSeekBar();
                cameraController.refreshFilter();
                break;
            case R.id.iv_vignette:
                // Toggles on the stored flag in FilterSettings rather than vignetteOn, so the
                // state reset in onDestroy decides the next action.
                if (FilterSettings.isVignette()) {
                    vignetteButton.setImageResource(R.drawable.icon_vignette);
                    vignetteOn = false;
                    if (cameraController != null) {
                        FilterSettings.setVignette(false);
                        cameraController.refreshFilter();
                    }
                } else {
                    vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                    vignetteOn = true;
                    if (cameraController != null) {
                        // The vignette name overlay is shown only when turning the effect on.
                        filterNameText.setVisibility(View.VISIBLE);
                        filterNameText.setText(getResources().getText(R.string.filter_vignette));
                        filterHandler.postDelayed(hideFilterTextTask, 2000);
                        FilterSettings.setVignette(true);
                        cameraController.refreshFilter();
                    }
                }
                break;
            // When blur is on, this turns it off and resets both level colours; when it is off, it
            // only opens the High/Low chooser, and blur starts once a level is tapped.
            case R.id.iv_lens_blur:
                if (FilterSettings.isLensBlur()) {
                    lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                    lensBlurOn = false;
                    if (cameraController != null) {
                        FilterSettings.setLensBlur(false);
                        cameraController.refreshFilter();
                    }
                    highText.setTextColor(Color.parseColor("#ffffff"));
                    lowText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    resetLensBlurTimer();
                }
                break;
            case R.id.iv_delay:
                if (countdownHandler == null) {
                    countdownHandler = new Handler();
                }
                // delayMode only grows, and its remainder cycles through 0, 2, 5 and 10 seconds.
                // The default branch is reached only if the int overflows to a negative value,
                // where % 4 can be negative.
                delayMode++;
                switch (delayMode % 4) {
                    case 0:
                        delayButton.setImageResource(R.drawable.icon_timer);
                        countdownSeconds = 0;
                        break;
                    case 1:
                        delayButton.setImageResource(R.drawable.icon_timer2);
                        countdownSeconds = 2;
                        break;
                    case 2:
                        delayButton.setImageResource(R.drawable.icon_timer5);
                        countdownSeconds = 5;
                        break;
                    case 3:
                        delayButton.setImageResource(R.drawable.icon_timer10);
                        countdownSeconds = 10;
                        break;
                    default:
                        countdownSeconds = 0;
                        break;
                }
                // The chosen length is saved so countdownTask can reset to it after each shot; 0
                // turns the timer off.
                countdownTotal = countdownSeconds;
                timerEnabled = countdownSeconds > 0;
                break;
            // High sets blur level 1 and Low sets level 0. Each highlights its own text, closes
            // the chooser at once and marks blur as on.
            case R.id.high:
                filterNameText.setVisibility(View.VISIBLE);
                filterNameText.setText(getResources().getText(R.string.filter_lens));
                filterHandler.postDelayed(hideFilterTextTask, 2000);
                highText.setTextColor(Color.parseColor("#fa9c14"));
                lowText.setTextColor(Color.parseColor("#ffffff"));
                hideLensBlurLayout();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (cameraController != null) {
                    FilterSettings.setLensBlur(true);
                    FilterSettings.setBlurLevel(1);
                    cameraController.refreshFilter();
                }
                break;
            case R.id.low:
                filterNameText.setVisibility(View.VISIBLE);
                filterNameText.setText(getResources().getText(R.string.filter_lens));
                filterHandler.postDelayed(hideFilterTextTask, 2000);
                highText.setTextColor(Color.parseColor("#ffffff"));
                lowText.setTextColor(Color.parseColor("#fa9c14"));
                hideLensBlurLayout();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (cameraController != null) {
                    FilterSettings.setLensBlur(true);
                    FilterSettings.setBlurLevel(0);
                    cameraController.refreshFilter();
                }
                break;
            // Opens whatever app handles the gallery category; the result is not read back here.
            case R.id.btn_camera_album:
                hideFilterTabs();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                startActivity(intent);
                break;
            case R.id.btn_appwall:
                AppWall.open(this);
                break;
            // Ignored with a toast while a countdown runs. With a timer it starts countdownTask,
            // which exists because choosing a delay creates countdownHandler; otherwise it shows
            // the progress bar and shoots at once.
            case R.id.ivShutter:
                hideFilterTabs();
                if (!counting) {
                    if (timerEnabled) {
                        countdownText.setVisibility(View.VISIBLE);
                        countdownHandler.post(countdownTask);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        takePicture();
                    }
                } else {
                    Toast.makeText(this,
                            getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                }
                break;
            // Toggles on filterTabShown, which changes only at the end of a slide.
            case R.id.btn_camera_filter: // 滤镜按钮
                if (!filterTabShown) {
                    showFilterTabs();
                } else {
                    hideFilterTabs();
                }
                break;
            // Takes the head of the shuffled list and removes it after use, rebuilding the list
            // when it is empty. Across two rounds, the last filter of one and the first of the
            // next can be the same.
            case R.id.iv_random_filter_btn: {// 随机滤镜
                hideFilterTabs();
                if (randomFilters == null || randomFilters.size() <= 0) {
                    randomFilters = shuffleFilterIndexes();
                }
                int randomNextInt = randomFilters.get(0);
                Log.i("tracer-random", randomNextInt + "");
                selectFilter(randomNextInt, true);
                //--- random index
                randomFilters.remove(0);
            }
            break;
            default:
                break;
        }
    }

}
