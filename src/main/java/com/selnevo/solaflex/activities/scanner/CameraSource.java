/*
 * Opens one camera with the old Camera API, sets it to NV21 preview frames near 1280x720, and
 * shows the preview on a given surface. Frames arrive in a small pool of reused buffers through
 * previewCallback into onFrame. Each buffer goes to the BarcodeScannerProcessor and is handed back
 * to the camera by returnBuffer, either when the processor is done or when it refuses the frame.
 * The camera, preview size, rotation and processor are guarded by this object's lock. A frame or
 * buffer whose camera is no longer the current one is ignored, so late frames cannot reach a
 * stopped camera.
 */
package com.selnevo.solaflex.activities.scanner;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera (old android.hardware.Camera API) and hands its preview
 * frames to a {@link BarcodeScannerProcessor}.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final int REQUESTED_PREVIEW_WIDTH = 1280;
    private static final int REQUESTED_PREVIEW_HEIGHT = 720;
    /**
     * Number of frame buffers the camera gets; while all of them are held, the camera has none to
     * fill and drops frames.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;

    /**
     * Only start reads this, so a change made by setFacing applies from the next start.
     */
    private int facing = CAMERA_FACING_BACK;
    private BarcodeScannerProcessor frameProcessor;

    /**
     * Null whenever the camera is not running; onFrame and returnBuffer compare against it to
     * ignore a camera that was already stopped.
     */
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private int rotationDegrees;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera fromCamera) {
            onFrame(data, fromCamera);
        }
    };

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
    }

    /**
     * Selects the camera: 0 (CAMERA_FACING_BACK) or 1 (CAMERA_FACING_FRONT).
     * Takes effect the next time the camera is started.
     */
    public synchronized void setFacing(int facing) {
        if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException("Invalid camera facing: " + facing);
        }
        this.facing = facing;
    }

    public synchronized int getCameraFacing() {
        return facing;
    }

    /** Sets the processor that receives the frames; a previous one is stopped. */
    public synchronized void setMachineLearningFrameProcessor(BarcodeScannerProcessor processor) {
        // Stopping the old processor closes its scanner; setting the same processor again leaves
        // it running.
        if (frameProcessor != null && frameProcessor != processor) {
            frameProcessor.stop();
        }
        frameProcessor = processor;
    }

    /** Width of the camera frames, 0 while the camera is not running. */
    public synchronized int getPreviewWidth() {
        return previewWidth;
    }

    /** Height of the camera frames, 0 while the camera is not running. */
    public synchronized int getPreviewHeight() {
        return previewHeight;
    }

    /** Clockwise rotation that turns a camera frame upright on the current display. */
    public synchronized int getRotationDegrees() {
        return rotationDegrees;
    }

    public synchronized boolean isRunning() {
        return camera != null;
    }

    /**
     * Opens the camera and starts the preview on the given surface.
     *
     * @throws IOException if there is no suitable camera or it cannot be started
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        // Starting again while running does nothing; stop first to change facing or surface.
        if (camera != null) {
            return this;
        }

        Camera newCamera = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraId = findCamera(facing, cameraInfo);
            if (cameraId < 0) {
                throw new IOException("No camera found for facing " + facing);
            }

            newCamera = Camera.open(cameraId);
            if (newCamera == null) {
                throw new IOException("Could not open camera " + cameraId);
            }

            int displayDegrees = getDisplayDegrees();
            int imageRotation;
            int displayOrientation;
            if (cameraInfo.facing == CAMERA_FACING_FRONT) {
                // Front camera example: sensor orientation 270 and display 90 give (270 + 90) %
                // 360 = 0, and a display orientation of 0.
                imageRotation = (cameraInfo.orientation + displayDegrees) % 360;
                // the front preview is mirrored by the system
                displayOrientation = (360 - imageRotation) % 360;
            }
            else {
                // Back camera example: sensor orientation 90 and display 270 give (90 - 270 + 360)
                // % 360 = 180; adding 360 keeps the result from going negative.
                imageRotation = (cameraInfo.orientation - displayDegrees + 360) % 360;
                displayOrientation = imageRotation;
            }

            int width = 0;
            int height = 0;
            Camera.Parameters parameters = newCamera.getParameters();
            if (parameters != null) {
                Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                }
                // This format must match the one the processor gives ML Kit and the one
                // frameBufferSize sizes for.
                parameters.setPreviewFormat(ImageFormat.NV21);

                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous picture focus is preferred and continuous video is the fallback;
                // without either, the camera keeps its default mode.
                if (focusModes != null && focusModes.contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                else if (focusModes != null && focusModes.contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                newCamera.setParameters(parameters);

                // read back what the camera really uses
                Camera.Parameters actual = newCamera.getParameters();
                // The size the camera really set is preferred over the requested one; the chosen
                // size is only a fallback.
                Camera.Size actualSize = actual != null ? actual.getPreviewSize() : null;
                if (actualSize != null) {
                    width = actualSize.width;
                    height = actualSize.height;
                }
                else if (size != null) {
                    width = size.width;
                    height = size.height;
                }
            }
            if (width <= 0 || height <= 0) {
                throw new IOException("Could not determine the camera preview size");
            }

            newCamera.setDisplayOrientation(displayOrientation);

            // Example: 1280x720 at NV21's 12 bits per pixel gives 1280*720*12/8 = 1,382,400 bytes
            // per buffer.
            int bufferSize = frameBufferSize(width, height);
            newCamera.setPreviewCallbackWithBuffer(previewCallback);
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                newCamera.addCallbackBuffer(new byte[bufferSize]);
            }

            newCamera.setPreviewDisplay(surfaceHolder);
            newCamera.startPreview();

            // These fields are set only after startPreview succeeded, so any failure leaves the
            // object stopped.
            camera = newCamera;
            previewWidth = width;
            previewHeight = height;
            rotationDegrees = imageRotation;
        }
        catch (IOException e) {
            // The partly set up camera is released here; otherwise it would stay locked for the
            // next start.
            releaseQuietly(newCamera);
            throw e;
        }
        catch (RuntimeException e) {
            releaseQuietly(newCamera);
            // Camera calls report errors as RuntimeException, so they are wrapped to keep
            // IOException as the only checked failure.
            throw new IOException("Could not start camera: " + e, e);
        }

        if (graphicOverlay != null) {
            // At 90 or 270 degrees the overlay is given the upright size, so a 1280x720 frame
            // becomes 720 wide and 1280 high.
            boolean rotated = rotationDegrees == 90 || rotationDegrees == 270;
            graphicOverlay.setImageSourceInfo(
                    rotated ? previewHeight : previewWidth,
                    rotated ? previewWidth : previewHeight,
                    facing == CAMERA_FACING_FRONT);
            graphicOverlay.clear();
        }
        return this;
    }

    /** Stops the preview and closes the camera. The processor is kept. */
    public synchronized void stop() {
        // The field is cleared first, so frames and buffer returns still in flight see a different
        // camera and are ignored.
        Camera oldCamera = camera;
        camera = null;
        previewWidth = 0;
        previewHeight = 0;
        if (oldCamera == null) {
            return;
        }
        try {
            oldCamera.setPreviewCallbackWithBuffer(null);
            oldCamera.stopPreview();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "Could not stop camera preview: " + e);
        }
        try {
            oldCamera.setPreviewDisplay(null);
        }
        catch (Exception e) {
            Log.d(TAG, "Could not clear camera preview display: " + e);
        }
        releaseQuietly(oldCamera);
    }

    /** Stops the camera and the processor. */
    public synchronized void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
    }

    private void onFrame(final byte[] data, final Camera fromCamera) {
        BarcodeScannerProcessor processor;
        int width;
        int height;
        int rotation;
        synchronized (this) {
            // A frame from a camera that was stopped or replaced is dropped, and its buffer is not
            // handed back.
            if (data == null || fromCamera == null || fromCamera != camera) {
                return;
            }
            processor = frameProcessor;
            width = previewWidth;
            height = previewHeight;
            rotation = rotationDegrees;
        }

        Runnable giveBackBuffer = new Runnable() {
            @Override
            public void run() {
                returnBuffer(fromCamera, data);
            }
        };

        // With no processor, or when it refuses the frame, the buffer goes straight back;
        // otherwise giveBackBuffer returns it once decoding completes.
        if (processor == null || !processor.processFrame(
                data, width, height, rotation, graphicOverlay, giveBackBuffer)) {
            returnBuffer(fromCamera, data);
        }
    }

    private synchronized void returnBuffer(Camera fromCamera, byte[] data) {
        if (fromCamera != camera) {
            return;
        }
        try {
            fromCamera.addCallbackBuffer(data);
        }
        catch (RuntimeException e) {
            Log.d(TAG, "Could not return preview buffer: " + e);
        }
    }

    /**
     * Returns the first camera id with the wanted facing, or -1 if none has it; a camera whose
     * info cannot be read is skipped.
     */
    private static int findCamera(int wantedFacing, Camera.CameraInfo cameraInfo) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, cameraInfo);
            }
            catch (RuntimeException e) {
                continue;
            }
            if (cameraInfo.facing == wantedFacing) {
                return i;
            }
        }
        return -1;
    }

    private int getDisplayDegrees() {
        int rotation = Surface.ROTATION_0;
        try {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "Could not read display rotation: " + e);
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size == null) {
                continue;
            }
            // Distance is the sum of the width and height gaps: 1280x960 scores 240 and 1920x1080
            // scores 1000. On a tie, the earlier size stays.
            int diff = Math.abs(size.width - REQUESTED_PREVIEW_WIDTH)
                    + Math.abs(size.height - REQUESTED_PREVIEW_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        // Null for a null list or one of only null entries; start then keeps the camera's default
        // size.
        return best;
    }

    private static int frameBufferSize(int width, int height) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        if (bitsPerPixel <= 0) {
            bitsPerPixel = 12;
        }
        // Computed in long so it cannot overflow int; adding 7 before dividing by 8 rounds up to
        // whole bytes.
        long bits = (long) width * height * bitsPerPixel;
        return (int) ((bits + 7) / 8);
    }

    /**
     * A failing release is only logged, so it cannot hide the error that led here.
     */
    private static void releaseQuietly(Camera cameraToRelease) {
        if (cameraToRelease == null) {
            return;
        }
        try {
            cameraToRelease.release();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "Could not release camera: " + e);
        }
    }
}
