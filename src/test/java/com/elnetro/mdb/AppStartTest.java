/*
 * Robolectric tests that start the app through JsSide and check what JS can reach. They cover the
 * registered modules and views, the startup effects of MainApplication.onCreate, calls into
 * UpdateModule, and the web view's event path.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.reactnativecommunity.webview.events.TopLoadOtherUrlRequestEvent;
import com.soldavan.rnhotsdk.RNHotKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryModuleAndViewManagerByItsJsName() {
        JsSide js = new JsSide();
        for (String name : new String[]{"UpdateModule", "CheckUpdateModule", "GT3GeetestUtils", "ScanDeviceManager"}) {
            // Passing the name as the message makes a failure say which module is missing.
            assertNotNull(name, js.react.getNativeModule(name));
        }
        assertEquals(Arrays.asList("ScanBigView", "ScanContinuousView"), js.manager.getViewManagerNames());
        // The WeChat SDK's registerApp shows up as a broadcast with this action, which is how the
        // test sees that onCreate registered the app.
        assertTrue(shadowOf(MainApplication.instance).getBroadcastIntents().stream().anyMatch(intent ->
                "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())));
        // A non-null listener shows that onCreate ran RNHotKit's init and setListener.
        assertNotNull(RNHotKit.INSTANCE.getMListen());
        assertEquals(js.activity, MainApplication.instance.getCurrentActivity());
    }

    @Test
    public void getAppVersionGivesTheVersionName() throws Exception {
        JsSide js = new JsSide();
        Object[][] got = new Object[1][];
        // The callback runs asynchronously, so its arguments are stored in the array and then
        // awaited.
        js.call("UpdateModule", "getAppVersion", (Callback) args -> got[0] = args);
        JsSide.await(() -> got[0] != null);
        assertEquals("2.4.0", got[0][0]);
    }

    @Test
    public void callPhoneOpensTheDialer() throws Exception {
        JsSide js = new JsSide();
        // The number is passed as a string and becomes a tel: URI for the dialer rather than a
        // direct call.
        js.call("UpdateModule", "callPhone", "10086");
        Intent intent = shadowOf(MainApplication.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void loadOtherUrlRequestEventReachesJs() {
        JsSide js = new JsSide();
        WritableMap data = Arguments.createMap();
        data.putString("url", "https://h5.example/other");
        ((UIManagerModule) js.react.getNativeModule("UIManager")).getEventDispatcher()
                .dispatchEvent(new TopLoadOtherUrlRequestEvent(7, data));
        // The event reached JS with view tag 7 as the second argument and the payload as the
        // fourth, with navigationType other added to the given url.
        Object[] call = js.event("topLoadOtherUrlRequest");
        assertEquals(7, call[1]);
        assertEquals("other", ((WritableMap) call[3]).getString("navigationType"));
        assertEquals("https://h5.example/other", ((WritableMap) call[3]).getString("url"));
    }
}
