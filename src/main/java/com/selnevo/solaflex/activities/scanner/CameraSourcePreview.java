package com.selnevo.solaflex.activities.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview. It holds a SurfaceView and starts the
 * {@link CameraSource} on it as soon as both a start was requested and the
 * surface exists. Every child (the SurfaceView, and a GraphicOverlay if the
 * layout puts one inside) is scaled to fill the view without distortion.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private SurfaceView surfaceView;
    /**
     * startIfReady starts the camera only when a start was requested and the surface exists,
     * whichever happens last.
     */
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay graphicOverlay;

    public CameraSourcePreview(Context context) {
        super(context);
        init(context);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Index 0 puts the SurfaceView beneath any child the layout adds, such as the overlay.
        addView(surfaceView, 0);
    }

    /**
     * Starts the camera on this preview now, or as soon as the surface is ready.
     *
     * @throws IOException if the camera cannot be started
     */
    public void start(CameraSource cameraSource, GraphicOverlay graphicOverlay) throws IOException {
        if (cameraSource == null) {
            // A null source is treated as a request to stop.
            stop();
            return;
        }
        if (this.cameraSource != null && this.cameraSource != cameraSource) {
            // The old source is only stopped, not released, so its processor keeps running until
            // release is called on it.
            this.cameraSource.stop();
        }
        this.cameraSource = cameraSource;
        this.graphicOverlay = graphicOverlay;
        startRequested = true;
        startIfReady();
    }

    /** Stops the camera. */
    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Stops the camera and its processor and forgets the camera source. */
    public void release() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (!startRequested || !surfaceAvailable || cameraSource == null) {
            return;
        }
        // The flag is cleared before starting, so a start that throws is not retried on the next
        // surface.
        startRequested = false;
        cameraSource.start(surfaceView.getHolder());
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
        // The child size depends on the preview size, which is known only after the camera starts.
        requestLayout();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface can come before or after start is called, so both places call
            // startIfReady.
            surfaceAvailable = true;
            try {
                startIfReady();
            }
            catch (IOException e) {
                Log.e(TAG, "Could not start camera source: " + e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
            // restart on the next surface if the camera was running on this one
            if (cameraSource != null && cameraSource.isRunning()) {
                cameraSource.stop();
                startRequested = true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int[] childSize = childSize(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childSize[0], MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childSize[1], MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are neither measured nor laid out.
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] childSize = childSize(width, height);
        // These offsets are negative when the child is larger than the view, so the overflow is
        // cut evenly from both sides.
        int childLeft = (width - childSize[0]) / 2;
        int childTop = (height - childSize[1]) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(childLeft, childTop,
                        childLeft + childSize[0], childTop + childSize[1]);
            }
        }
    }

    /**
     * Size for the children: the camera frame (as shown on screen) scaled to
     * cover the whole view; the parts outside the view are cut off.
     */
    private int[] childSize(int width, int height) {
        int frameWidth = 0;
        int frameHeight = 0;
        if (cameraSource != null) {
            frameWidth = cameraSource.getPreviewWidth();
            frameHeight = cameraSource.getPreviewHeight();
            int rotation = cameraSource.getRotationDegrees();
            if (rotation == 90 || rotation == 270) {
                int swap = frameWidth;
                frameWidth = frameHeight;
                frameHeight = swap;
            }
        }
        if (width <= 0 || height <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            // Until the frame size is known, children simply fill the view.
            return new int[] {Math.max(width, 0), Math.max(height, 0)};
        }
        // Example: a 1080x2160 view and a 720x1280 upright frame give a scale of max(1.5, 1.6875)
        // = 1.6875. That makes 1215x2160, and 135 pixels of width are cut off.
        float scale = Math.max(width / (float) frameWidth, height / (float) frameHeight);
        // Math.max covers rounding, so each side is never a pixel short of the view.
        return new int[] {
                Math.max(width, Math.round(frameWidth * scale)),
                Math.max(height, Math.round(frameHeight * scale))
        };
    }
}
