/*
 * Drives the portal's QR scanning. setUp opens a DisplayUrl page, feeds its web view client the
 * scan link and keeps the for-result intent that this starts for ScanQRCode. scan builds the
 * scanner on that intent, hands its barcode listener one barcode made by barcode, and returns the
 * scanner's result to the portal, whose reaction each test then checks. The denied-camera test
 * builds the scanner without the permission instead. StandIn must see no cleartext request.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.internal.zzj;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {
    /**
     * The portal page that asks for the scan and receives its result.
     */
    private DisplayUrl portal;
    /**
     * The scanner request captured in setUp; scan and the denied-camera test build ScanQRCode from
     * its intent, and the result is matched back to it.
     */
    private ShadowActivity.IntentForResult scanRequest;

    @Before
    public void setUp() {
        StandIn.reset();
        Intent start = new Intent().putExtra("url", "https://localhost/app-menu/wash/Header/0");
        portal = Robolectric.buildActivity(DisplayUrl.class, start).setup().get();
        WebView webView = portal.findViewById(R.id.wvInformation);
        // Handing this link to the web view client, instead of loading it, makes the portal start
        // the scanner for a result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "APP:///ScanQR/");
        scanRequest = shadowOf(portal).getNextStartedActivityForResult();
    }

    /** A barcode as ML Kit's decoder hands it on: value type, display and raw value, URL bookmark. */
    static Barcode barcode(int type, String value, Barcode.UrlBookmark url) {
        zzj source = (zzj) Proxy.newProxyInstance(zzj.class.getClassLoader(), new Class<?>[] { zzj.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "zzg": return type;
                        case "zzc": case "zze": return value;
                        case "zzl": return url;
                        // Any other method returns 0 if it returns int, since null would fail
                        // unboxing there, and null otherwise.
                        default: return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        return new Barcode(source);
    }

    /** Scans the barcode with the camera permission granted, and hands ScanQRCode's result to the portal. */
    private void scan(Barcode barcode) {
        // Granted before the scanner is built; the denied-camera test shows that without it the
        // scanner requests the permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCode scanner = Robolectric.buildActivity(ScanQRCode.class, scanRequest.intent).setup().get();
        // Calls the success listener directly with a one-element list, as if decoding had
        // finished.
        scanner.getBarcodeResultListener().onSuccess(Collections.singletonList(barcode), null);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Delivers the result under the same intent the portal started, so the portal matches it
        // to its scan request.
        shadowOf(portal).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void aScannedUrlOpensInANewPortalPage() {
        scan(barcode(Barcode.TYPE_URL, "https://localhost/qr/bay/4", new Barcode.UrlBookmark("Bay 4", "https://localhost/qr/bay/4")));

        Intent page = shadowOf(portal).getNextStartedActivity();
        assertStarted(DisplayUrl.class, page);
        assertEquals("https://localhost/qr/bay/4", page.getStringExtra("url"));
        // The bookmark's title becomes the new page's title.
        assertEquals("Bay 4", page.getStringExtra("title"));
    }

    @Test
    public void aScannedTextGoesToTheCurrentPage() {
        scan(barcode(Barcode.TYPE_TEXT, "DEVICE-17", null));

        WebView webView = portal.findViewById(R.id.wvInformation);
        // The text is appended as a path segment after /scanned/ to the page's current URL.
        assertEquals("https://localhost/app-menu/wash/Header/0/scanned/DEVICE-17", shadowOf(webView).getLastLoadedUrl());
        // The logging request may arrive later, so the test waits for it.
        StandIn.waitFor(() -> StandIn.receivedContaining("resource=simplelogging"));
    }

    @Test
    public void aBarcodeWithoutUrlOrTextIsAnInvalidQrCode() {
        // An empty value and an empty bookmark leave neither a URL nor text to use.
        scan(barcode(Barcode.TYPE_URL, "", new Barcode.UrlBookmark("", "")));

        assertEquals(portal.getString(R.string.invalidQR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        StandIn.waitFor(() -> StandIn.receivedContaining("message=Skanning+klar%2C+resultat+saknar+URL."));
    }

    @Test
    public void aDeniedCameraSaysSoAndReturnsToTheStart() {
        ScanQRCode scanner = Robolectric.buildActivity(ScanQRCode.class, scanRequest.intent).setup().get();
        // Answers with the scanner's own request code so that the result is matched to its
        // request.
        int requestCode = shadowOf(scanner).getLastRequestedPermission().requestCode;

        scanner.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.denied_permission_camera), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(scanner));
    }
}
