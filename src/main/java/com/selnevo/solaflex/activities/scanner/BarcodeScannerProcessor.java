package com.selnevo.solaflex.activities.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Decodes camera frames with the ML Kit barcode scanner. Only one frame is
 * decoded at a time; frames that arrive while a decode is running are
 * dropped. Results are reported to the listener on the main thread.
 */
public class BarcodeScannerProcessor {

    private static final String TAG = "BarcodeScannerProcessor";

    /** Receives the scan results, always on the main thread. */
    public interface BarcodeResultListener {

        /**
         * Called when one or more barcodes were found in a frame.
         *
         * @param results the barcodes found (never empty)
         * @param graphicOverlay the overlay shown over the frame, may be null
         */
        void onSuccess(List<Barcode> results, GraphicOverlay graphicOverlay);

        /**
         * Called when decoding a frame failed.
         *
         * @param e the error
         */
        void onFailure(Exception e);
    }

    private final BarcodeScanner scanner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BarcodeResultListener barcodeResultListener;
    /**
     * Guarded by this. It is true from a taken frame until its task completes or creating it
     * fails, so at most one frame is decoded at a time.
     */
    private boolean busy = false;
    /**
     * Once set it is never cleared, so a stopped processor cannot be used again. Create a new one.
     */
    private boolean stopped = false;

    public BarcodeScannerProcessor(Context context) {
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build();
        scanner = BarcodeScanning.getClient(options);
    }

    public synchronized void setBarcodeResultListener(BarcodeResultListener listener) {
        barcodeResultListener = listener;
    }

    /**
     * Starts decoding one NV21 frame unless another frame is still being
     * decoded or the processor was stopped.
     *
     * @param data the NV21 bytes; they are read until done is run
     * @param width frame width in pixels
     * @param height frame height in pixels
     * @param rotationDegrees how far the frame must be turned clockwise to be upright
     * @param graphicOverlay passed on to the listener
     * @param done run on the main thread once the bytes are no longer needed,
     *             only when this method returns true
     * @return true if the frame was taken, false if it was dropped
     */
    public boolean processFrame(byte[] data, int width, int height, int rotationDegrees,
                                final GraphicOverlay graphicOverlay, final Runnable done) {
        synchronized (this) {
            // Testing and setting busy under one lock keeps two callers from both taking a frame.
            if (stopped || busy || data == null) {
                return false;
            }
            busy = true;
        }

        Task<List<Barcode>> task;
        try {
            InputImage image = InputImage.fromByteArray(data, width, height,
                    rotationDegrees, InputImage.IMAGE_FORMAT_NV21);
            task = scanner.process(image);
        }
        catch (final RuntimeException e) {
            synchronized (this) {
                busy = false;
            }
            // the bytes are not used any more, so the caller may reuse them now
            deliverFailure(e);
            return false;
        }

        // without an executor the listener runs on the main thread
        task.addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
            @Override
            public void onComplete(Task<List<Barcode>> completed) {
                synchronized (BarcodeScannerProcessor.this) {
                    // busy is cleared before done runs. The buffer handed back there can then
                    // bring the next frame without finding the processor still busy.
                    busy = false;
                }
                if (done != null) {
                    done.run();
                }

                if (completed.isSuccessful()) {
                    List<Barcode> results = completed.getResult();
                    // An empty result is not reported, which keeps the listener's promise that
                    // results are never empty.
                    if (results != null && !results.isEmpty()) {
                        BarcodeResultListener listener = currentListener();
                        if (listener != null) {
                            listener.onSuccess(results, graphicOverlay);
                        }
                    }
                }
                else if (completed.getException() != null) {
                    BarcodeResultListener listener = currentListener();
                    if (listener != null) {
                        listener.onFailure(completed.getException());
                    }
                }
            }
        });
        return true;
    }

    /** Stops decoding and closes the ML Kit scanner. No results are reported afterwards. */
    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        try {
            // Closing happens outside the lock. A task still running completes later, but
            // currentListener then returns null, so its result is dropped.
            scanner.close();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "Could not close barcode scanner: " + e);
        }
    }

    private synchronized BarcodeResultListener currentListener() {
        // Returning null once stopped is what keeps frames still in flight from reaching the
        // listener after stop.
        return stopped ? null : barcodeResultListener;
    }

    private void deliverFailure(final Exception e) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                BarcodeResultListener listener = currentListener();
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        };
        // On the main thread the failure is reported at once. From any other thread it is posted,
        // so the listener still runs only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        }
        else {
            mainHandler.post(report);
        }
    }
}
