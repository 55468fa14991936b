/*
 * Tests the scan views and the PDA scanner from the JS side. Views are created by tag through
 * UIManager.createView and resolved back to ZXingView, whose mCamera is read by reflection.
 * Robolectric's camera shadow feeds preview frames, and the activity controller drives pause,
 * resume and destroy. A PDA decode broadcast and the permission helper activity are also checked,
 * each reaching JS or a listener.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;

import com.elnetro.mdb.rn.AppPermissionUtil;
import com.elnetro.mdb.rn.RequestPermissionsHelpActivity;
import com.elnetro.mdb.rn.ScanBigViewManager;
import com.elnetro.qrcode.zxing.ZXingView;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The tag must not be in use in this JsSide. The cast fails if the manager builds another view
     * type.
     */
    private static ZXingView createView(JsSide js, int tag, String viewManager) throws Exception {
        js.call("UIManager", "createView", tag, viewManager);
        return (ZXingView) ((UIManagerModule) js.react.getNativeModule("UIManager")).resolveView(tag);
    }

    /**
     * Reads the camera field kept by the scan view, which is null while the camera is stopped.
     */
    private static Camera camera(ZXingView view) {
        return ReflectionHelpers.getField(view, "mCamera");
    }

    @Test
    public void qrCodeBeforeTheCameraReachesJsWithBeepAndVibration() throws Exception {
        JsSide js = new JsSide();
        Camera camera = camera(createView(js, 11, "ScanBigView"));
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("MDB-0042", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by a chroma plane at half resolution, so a
        // 4x2 frame takes 8 + 4 = 12 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma. The luma bytes are overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark QR modules become luma 0 and light ones become 255.
                nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback that spotting set.
        shadowOf(camera).invokePreviewCallback(nv21);
        Object[] event = js.awaitEvent("topChange");
        // In the receiveEvent call, index 1 holds the view tag and index 3 holds the event map.
        assertEquals(11, event[1]);
        assertEquals("MDB-0042", ((WritableMap) event[3]).getString("msg"));
        // The scan hit also vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) js.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void hostPauseStopsTheCameraAndResumeStartsIt() throws Exception {
        JsSide js = new JsSide();
        ZXingView view = createView(js, 12, "ScanContinuousView");
        Camera first = camera(view);
        // Pausing the host releases the camera and clears the field, and resuming opens a new
        // camera and starts its preview.
        js.controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera(view));
        js.controller.resume();
        assertTrue(shadowOf(camera(view)).isPreviewing());
    }

    @Test
    public void destroyCameraOrHostDestroyReleasesALiveScanViewAlsoAfterARemount() throws Exception {
        JsSide js = new JsSide();
        // Two views are mounted. destroyCamera must release the camera of the later one, tag 14.
        createView(js, 13, "ScanBigView");
        ZXingView view = createView(js, 14, "ScanBigView");
        Camera camera = camera(view);
        js.call("ScanDeviceManager", "destroyCamera");
        JsSide.await(() -> camera(view) == null);
        assertTrue(shadowOf(camera).isReleased());
        // A view mounted after destroyCamera must still be covered: destroying the host leaves no
        // DestroyReceiver registered.
        createView(js, 15, "ScanBigView");
        js.controller.pause().stop().destroy();
        assertTrue(shadowOf(MainApplication.instance).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof ScanBigViewManager.DestroyReceiver));
    }

    @Test
    public void pdaDecodeBroadcastReachesJsCutToItsLength() throws Exception {
        JsSide js = new JsSide();
        js.call("ScanDeviceManager", "init");
        js.activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA")
                .putExtra("barcode", "6901234567892\0\0\0".getBytes()).putExtra("length", 13));
        Object[] code = js.awaitEvent("DeviceCodeMsg");
        assertEquals("6901234567892", code[2]);
        List<Object[]> calls = new ArrayList<>(js.react.getJsCalls());
        // The first call to JS is an emit of isDeviceRF with the string "false".
        assertArrayEquals(new Object[]{"emit", "isDeviceRF", "false"}, calls.get(0));
    }

    @Test
    public void permissionsGrantedAndDeniedReachTheListener() {
        List<String> told = new ArrayList<>();
        AppPermissionUtil.OnPermissionListener listener = new AppPermissionUtil.OnPermissionListener() {
            public void onPermissionGranted() {
                told.add("granted");
            }

            public void onPermissionDenied() {
                told.add("denied");
            }
        };
        String[] permissions = {Manifest.permission.CAMERA};
        // Each pass makes a fresh request and answers it once with granted, then with denied.
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            AppPermissionUtil.requestPermissions(MainApplication.instance, permissions, listener);
            // requestPermissions starts the helper activity, and the test builds that activity
            // from the captured intent.
            Intent intent = shadowOf(MainApplication.instance).getNextStartedActivity();
            RequestPermissionsHelpActivity activity =
                    Robolectric.buildActivity(RequestPermissionsHelpActivity.class, intent).setup().get();
            assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            activity.onRequestPermissionsResult(1, permissions, new int[]{result});
            // The helper finishes after either result.
            assertTrue(activity.isFinishing());
        }
        assertEquals(Arrays.asList("granted", "denied"), told);
        // A null context or a null listener throws NullPointerException.
        assertThrows(NullPointerException.class, () -> AppPermissionUtil.requestPermissions(null, permissions, listener));
        assertThrows(NullPointerException.class, () -> AppPermissionUtil.requestPermissions(MainApplication.instance, permissions, null));
    }
}
