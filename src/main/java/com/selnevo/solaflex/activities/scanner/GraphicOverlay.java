package com.selnevo.solaflex.activities.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A transparent view laid over the camera preview. It draws nothing by
 * itself; it only remembers the size of the camera frames and whether they
 * come from the front camera (mirrored), so that a caller can map image
 * coordinates onto the screen if it wants to.
 */
public class GraphicOverlay extends View {

    private int imageWidth;
    private int imageHeight;
    private boolean imageFlipped;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Records the size of the frames shown under this overlay, already
     * rotated to the way they appear on screen.
     */
    public void setImageSourceInfo(int width, int height, boolean flipped) {
        // The three fields are written under one lock, so the synchronized getters never see a new
        // width together with an old height or flip.
        synchronized (this) {
            imageWidth = width;
            imageHeight = height;
            imageFlipped = flipped;
        }
        // postInvalidate works from any thread. It runs after the lock is released, so the lock is
        // not held while the redraw is posted.
        postInvalidate();
    }

    public synchronized int getImageWidth() {
        return imageWidth;
    }

    public synchronized int getImageHeight() {
        return imageHeight;
    }

    /** True when the frames come from the front camera and are shown mirrored. */
    public synchronized boolean isImageFlipped() {
        return imageFlipped;
    }

    /** Clears whatever is drawn on the overlay. */
    public void clear() {
        // This only asks for a redraw. The size and flip stay as they were last set.
        postInvalidate();
    }
}
