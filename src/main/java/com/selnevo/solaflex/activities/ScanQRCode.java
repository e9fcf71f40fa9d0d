/*
 * Runs a full-screen barcode scanner on the back camera and hands the first text or URL barcode it
 * sees back to the calling activity through setResult, then finishes. onCreate checks the camera
 * permission. If it is granted, onCreate builds the camera source, and onResume starts it. If not,
 * the permission result callback builds and starts it, or shows a dialog that leads back to
 * MainActivity. The cameraSource field is shared by these paths: it is only constructed while
 * null, stopped through the preview in onPause, and released on a failed start or in onDestroy.
 */
package com.selnevo.solaflex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.Barcode;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.scanner.BarcodeScannerProcessor;
import com.selnevo.solaflex.activities.scanner.CameraSource;
import com.selnevo.solaflex.activities.scanner.CameraSourcePreview;
import com.selnevo.solaflex.activities.scanner.GraphicOverlay;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class ScanQRCode extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ScanQRCode";
    
    /**
     * Null until createCameraSource runs, and set back to null after a failed start so that the
     * next createCameraSource call constructs a new one.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the camera request made in
     * onCreate.
     */
    private final static int SELNEVO_CAMERA_REQUEST_CODE = 1000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        if(getWindow() != null) {
            // The fullscreen flag is applied before super.onCreate and setContentView, so the
            // layout is inflated into a window that already has it.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            Log.e(TAG, "Barcode scanner could not go into fullscreen mode!");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qr_code);
        
        // Both views must be looked up before createCameraSource, because the CameraSource
        // constructor receives graphicOverlay and startCameraSource hands both to preview.
        preview = findViewById(R.id.preview);        
        graphicOverlay = findViewById(R.id.graphicOverlay);


        // With permission already granted, only the source is built here; starting it is left to
        // onResume, which follows onCreate. Otherwise the request's answer arrives in
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    SELNEVO_CAMERA_REQUEST_CODE);
        }        
        
    }

    /**
     * Reuses an existing cameraSource but attaches a freshly built BarcodeScannerProcessor on
     * every call. On a first launch with permission granted it therefore runs from both onCreate
     * and onResume.
     */
    private void createCameraSource() {

        Log.d(TAG, "createCameraSource");

        if(cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        try {
            BarcodeScannerProcessor barcodeScannerProcessor =
                    new BarcodeScannerProcessor(this);

            barcodeScannerProcessor.setBarcodeResultListener(getBarcodeResultListener());

            cameraSource.setFacing(CameraSource.CAMERA_FACING_BACK);
            cameraSource.setMachineLearningFrameProcessor(barcodeScannerProcessor);
        }
        catch(Exception ex) {
            // A failure here is only logged, so cameraSource can remain non-null without a
            // processor or facing set.
            Log.d(TAG, ex.getLocalizedMessage());
        }

    }

    /**
     * Does nothing while cameraSource is null. If preview.start throws IOException, the source is
     * released and cleared, and the next resume builds a new one.
     */
    private void startCameraSource() {
        Log.d(TAG, "startCameraSource");

        if(cameraSource != null) {

            Log.d(TAG, "cameraSource not null");

            try {

                Log.d(TAG, "starting camera capture");

                preview.start(cameraSource, graphicOverlay);
            }
            catch (IOException e) {
                Log.d(TAG, "exception");
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // onPause only stops the preview, so a resumed activity keeps the same cameraSource and
        // gets a new processor before restarting.
        createCameraSource();
        startCameraSource();

    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if(preview != null) {
            // The camera source itself is kept here for the next onResume; releasing it is left to
            // onDestroy.
            preview.stop();
        }
        
    }

    /**
     * Releases the camera source.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        
        if(cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == SELNEVO_CAMERA_REQUEST_CODE) {

            // An empty grantResults array is handled the same as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createCameraSource();
                startCameraSource();
            }
            else {
                AlertDialog.Builder dlgAlertBuilder =
                        new AlertDialog.Builder(ScanQRCode.this);

                String message = getString(R.string.denied_permission_camera);

                dlgAlertBuilder.setMessage(message);
                dlgAlertBuilder.setCancelable(false);
                // The dialog cannot be cancelled, so leaving it always goes through this button,
                // which opens MainActivity and finishes the scanner.
                dlgAlertBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent intent =
                                        new Intent(ScanQRCode.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        });
                AlertDialog dialog = dlgAlertBuilder.create();
                dialog.show();
            }
        }
    }

    /**
     * Builds the callback given to each BarcodeScannerProcessor; onSuccess receives the barcodes
     * found in one detection pass.
     */
    public BarcodeScannerProcessor.BarcodeResultListener getBarcodeResultListener() {

        BarcodeScannerProcessor.BarcodeResultListener barcodeResultListener =
        new BarcodeScannerProcessor.BarcodeResultListener() {
            @Override
            public void onSuccess(List<Barcode> results,
                                  GraphicOverlay graphicOverlay) {

                // The four URL fields start as empty strings, so a getter that throws still leaves
                // an empty value to put into the intent.
                String urlTitle = "";
                String url = "";
                String urlDisplayValue = "";
                String urlRawValue = "";

                // Stops at the first TEXT or URL barcode and skips every other value type. For
                // example, results of [CONTACT_INFO, URL, TEXT] return the URL. If no barcode
                // matches, nothing is returned and scanning goes on.
                for(int i = 0; i < results.size(); i++) {
                    Barcode barcode = results.get(i);

                    int type = barcode.getValueType();

                    Intent intent = new Intent();

                    // The value type goes into every result intent, so the caller can tell whether
                    // to read "Text" or the four URL extras.
                    intent.putExtra("Type", type);

                    if (type == Barcode.TYPE_TEXT) {
                        intent.putExtra("Text", barcode.getDisplayValue());

                        Log.d(TAG, "TYPE TEXT: " + barcode.getDisplayValue());

                        setResult(RESULT_OK, intent);

                        finish();

                        break;
                    } else if (type == Barcode.TYPE_URL) {

                        // Each URL field is read in its own try block, so one getter throwing does
                        // not stop the other three from being read.
                        try {
                            urlTitle = barcode.getUrl().getTitle();
                        } catch (Exception exUrlTitle) {
                            Log.e(TAG, exUrlTitle.getMessage());
                        }

                        try {
                            url = barcode.getUrl().getUrl();
                        } catch (Exception exUrl) {
                            Log.e(TAG, exUrl.getMessage());
                        }

                        try {
                            urlDisplayValue = barcode.getDisplayValue();
                        } catch (Exception exUrlDisplayValue) {
                            Log.e(TAG, exUrlDisplayValue.getMessage());
                        }

                        try {
                            urlRawValue = barcode.getRawValue();

                        } catch (Exception exUrlRawValue) {
                            Log.e(TAG, exUrlRawValue.getMessage());
                        }

                        intent.putExtra("Url_Title", urlTitle);
                        intent.putExtra("Url", url);
                        intent.putExtra("UrlDisplayValue", urlDisplayValue);
                        intent.putExtra("UrlRawValue", urlRawValue);

                        Log.d(TAG, "URL Title: " + urlTitle);
                        Log.d(TAG, "URL: " + url);
                        Log.d(TAG, "UrlDisplayValue: " + urlDisplayValue);
                        Log.d(TAG, "UrlRawValue: " + urlRawValue);

                        // setResult is called before finish so the caller receives RESULT_OK with
                        // these extras; break ends the loop over the remaining barcodes.
                        setResult(RESULT_OK, intent);

                        finish();

                        break;

                    }
                }
                return;
            }

            /**
             * Called when detection failed with an error.
             *
             * @param e error if the detection fails
             */
            @Override
            public void onFailure(Exception e) {
                // Detection errors are only logged and do not stop the camera.
                Log.d(TAG, e.getLocalizedMessage());

            }
        };

        return barcodeResultListener;
    }

}
