/*
 * Owns a GL context and an external texture that receives the camera's frames, and gives that
 * texture to CameraController on the main thread; it draws only when a frame arrives or a setting
 * changes. refreshFilter reads FilterSettings into volatile fields, which onDrawFrame reads on the
 * GL thread. Each frame is one quad: the vertex shader scales it so the picture fills the view,
 * and the fragment shader blurs towards the edges, applies the colour matrix and darkens the
 * corners.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.camera.resource.filter.FilterResources;
import net.prisario.config.FilterSettings;
import net.prisario.core.camera.CameraController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live preview: draws the camera's frames, filling the view, with the current filter colour,
 * lens blur and vignette; a horizontal swipe moves to the next or previous filter.
 */
public class SwitchGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Called on the main thread after a swipe has stored a new filter index and the preview has
     * taken it.
     */
    public interface OnSwitchListener {
        void onSwitch();
    }

    /**
     * position spans -1..1 and spot = position * scale, so a scale above 1 pushes the quad past
     * the view and cuts its edges; uv maps position to 0..1 through the SurfaceTexture transform.
     * The fragment shader's length(spot) / 1.4142 is 1 at the view's corners.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec2 position;\n"
            + "uniform mat4 texMatrix;\n"
            + "uniform vec2 scale;\n"
            + "varying vec2 uv;\n"
            + "varying vec2 spot;\n"
            + "void main() {\n"
            + "  spot = position * scale;\n"
            + "  gl_Position = vec4(spot, 0.0, 1.0);\n"
            + "  uv = (texMatrix * vec4(position * 0.5 + 0.5, 0.0, 1.0)).xy;\n"
            + "}\n";

    // The same filter colour, blur and vignette as CameraController puts on the photo.
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES frame;\n"
            + "uniform mat4 colorMatrix;\n"
            + "uniform vec4 colorOffset;\n"
            + "uniform float blur;\n"
            + "uniform float vignette;\n"
            + "varying vec2 uv;\n"
            + "varying vec2 spot;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(frame, uv);\n"
            + "  float d = length(spot) / 1.4142;\n"
            + "  if (blur > 0.0) {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "      for (int y = -2; y <= 2; y++) {\n"
            + "        sum += texture2D(frame, uv + vec2(float(x), float(y)) * blur / 4.0);\n"
            + "      }\n"
            + "    }\n"
            + "    color = mix(color, sum / 25.0, smoothstep(0.2, 0.6, d));\n"
            + "  }\n"
            + "  color = colorMatrix * color + colorOffset;\n"
            + "  color.rgb *= 1.0 - vignette * 0.8 * smoothstep(0.5, 1.0, d);\n"
            + "  gl_FragColor = vec4(clamp(color.rgb, 0.0, 1.0), 1.0);\n"
            + "}\n";

    /**
     * The four corners in triangle strip order, covering the whole clip square, in a direct
     * native-order buffer as glVertexAttribPointer needs; put leaves the position at the end, so
     * onDrawFrame rewinds it.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    private OnSwitchListener switchListener;
    private CameraController cameraController;
    private float downX;
    private float downY;
    /**
     * Set on the main thread and read on the GL thread; 0.75 is used until CameraController.open
     * sets the real value.
     */
    private volatile float previewAspect = 0.75f;
    private float viewAspect = 1f;
    private final float[] texMatrix = new float[16];
    /**
     * refreshFilter swaps in new arrays rather than writing into these, so the GL thread always
     * reads a whole matrix that belongs to one filter.
     */
    private volatile float[] colorMatrix = new float[16];
    private volatile float[] colorOffset = new float[4];
    private volatile float blur;
    private volatile float vignette;
    /**
     * Made on the GL thread and set back to null by release; onDrawFrame draws nothing while it is
     * null.
     */
    private SurfaceTexture surfaceTexture;
    private int program;
    private int texture;
    // Looked up once when the program is made, not at every frame.
    private int frameUniform, texMatrixUniform, colorMatrixUniform, colorOffsetUniform, blurUniform, vignetteUniform,
            scaleUniform, positionAttribute;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version has to be set before setRenderer; WHEN_DIRTY draws only on
        // requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        refreshFilter();
    }

    public void setSwitchFilter(OnSwitchListener listener) {
        switchListener = listener;
    }

    public void setCameraController(CameraController controller) {
        cameraController = controller;
    }

    /**
     * Width / height of the camera's frames as they stand on the screen.
     */
    public void setPreviewAspect(float aspect) {
        previewAspect = aspect;
        requestRender();
    }

    /**
     * Takes the current FilterSettings for the next frames.
     */
    public void refreshFilter() {
        // getArray gives 20 floats: a 4x5 row-major matrix whose fifth column is an offset on the
        // 0..255 scale. GL wants a column-major mat4 and colours in 0..1, so the 4x4 part is
        // transposed and the offsets are divided by 255; filter 8's -61 becomes about -0.239.
        float[] m = FilterResources.getColorMatrix(FilterSettings.getFilterIndex()).getArray();
        float[] matrix = new float[16];
        float[] offset = new float[4];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                matrix[column * 4 + row] = m[row * 5 + column];
            }
            offset[row] = m[row * 5 + 4] / 255f;
        }
        colorMatrix = matrix;
        colorOffset = offset;
        // 0 skips the shader's blur loop; level 1 gives 0.03, so its 5 x 5 samples lie 0.0075
        // apart in texture space.
        blur = FilterSettings.getBlurRadius();
        vignette = FilterSettings.isVignette() ? 1f : 0f;
        requestRender();
    }

    /**
     * Sees each touch before the screen's touch listener: a horizontal swipe of a quarter of the
     * width moves to the next filter (to the left) or the previous one (to the right).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // On a 1080-pixel-wide view, the finger has to travel more than 270 px sideways, and
            // further sideways than up or down.
            if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                // Adding COUNT - 1 steps back without a negative remainder: from filter 0 it gives
                // (0 + 24) % 25 = 24.
                int step = dx < 0 ? 1 : FilterResources.COUNT - 1;
                FilterSettings.setFilterIndex((FilterSettings.getFilterIndex() + step) % FilterResources.COUNT);
                refreshFilter();
                if (switchListener != null) {
                    switchListener.onSwitch();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Frees the GL objects on the GL thread.
     */
    public void release() {
        // GL calls need the context current, which holds only on the renderer's thread; the null
        // check makes a second call do nothing.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                    GLES20.glDeleteProgram(program);
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread whenever a new EGL context is made, such as after onResume once
        // the old one was lost, so the program, texture and SurfaceTexture are all made anew here.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        frameUniform = GLES20.glGetUniformLocation(program, "frame");
        texMatrixUniform = GLES20.glGetUniformLocation(program, "texMatrix");
        colorMatrixUniform = GLES20.glGetUniformLocation(program, "colorMatrix");
        colorOffsetUniform = GLES20.glGetUniformLocation(program, "colorOffset");
        blurUniform = GLES20.glGetUniformLocation(program, "blur");
        vignetteUniform = GLES20.glGetUniformLocation(program, "vignette");
        scaleUniform = GLES20.glGetUniformLocation(program, "scale");
        positionAttribute = GLES20.glGetAttribLocation(program, "position");
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        texture = names[0];
        // Camera frames arrive as an external OES image, so the texture is bound to that target
        // and sampled through samplerExternalOES.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        final SurfaceTexture frames = new SurfaceTexture(texture);
        frames.setOnFrameAvailableListener(this);
        surfaceTexture = frames;
        // The camera is driven from the main thread, so the texture is posted there; the local
        // frames keeps this very texture even if the field changes first.
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraController != null) {
                    cameraController.setPreviewTexture(frames);
                }
            }
        });
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewAspect = (float) width / height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture; the transform read next belongs to
        // that frame and can change from frame to frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(frameUniform, 0);
        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(colorMatrixUniform, 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(colorOffsetUniform, 1, colorOffset, 0);
        GLES20.glUniform1f(blurUniform, blur);
        GLES20.glUniform1f(vignetteUniform, vignette);
        // Fill the view: the frames' longer side overflows it and is cut, centred.
        float aspect = previewAspect;
        // Stretches the axis along which the frames are relatively longer. A 0.75 preview in a
        // 0.5625 view gives scale (1.333, 1): the quad is a third wider than the view, and 12.5%
        // of the frame is cut on each side; equal aspects give (1, 1).
        GLES20.glUniform2f(scaleUniform,
                aspect > viewAspect ? aspect / viewAspect : 1f, aspect > viewAspect ? 1f : viewAspect / aspect);
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }
}
