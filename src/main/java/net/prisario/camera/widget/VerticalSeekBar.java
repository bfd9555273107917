/*
 * Lets SeekBar measure, lay out and draw itself as if horizontal, with width and height swapped,
 * then turns the canvas a quarter turn; touches are mapped by hand from the unturned y.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright, its maximum at the top; it can show itself for a while.
 */
public class VerticalSeekBar extends SeekBar {
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // A bar made GONE (no exposure control) stays GONE.
            if (getVisibility() == VISIBLE) {
                setVisibility(INVISIBLE);
            }
        }
    };

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bar; with autoHide it hides itself 2 s after the last call.
     */
    public void setAutoHide(boolean autoHide) {
        // Each call cancels the pending hide, so the 2 s count restarts with every call.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        if (autoHide) {
            postDelayed(hideTask, 2000);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so that SeekBar lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Brings the turned drawing back inside the view, with the track's start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Runs the size step again, so the drawn thumb follows the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top edge maps to max and the bottom edge to 0: max 100, height 400 and y 100
                // give 100 - 25 = 75. A finger dragged past an end gives values outside 0..max,
                // which setProgress clamps.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                return true;
            default:
                return false;
        }
    }
}
