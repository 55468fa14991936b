/*
 * Starts the app through JsSide and prints the started activity, its native modules and its view
 * managers. It then calls UpdateModule.getAppVersion with a callback, runs the main looper until
 * that callback fires, and prints the arguments it received.
 */
package com.elnetro.mdb;

import com.facebook.react.bridge.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The README's example: starts the app and plays the JS side (mvn -q test -Dtest=JsSideExample). */
@RunWith(RobolectricTestRunner.class)
public class JsSideExample {

    @Test
    public void start() throws Exception {
        JsSide js = new JsSide();
        System.out.println("started " + js.activity.getClass().getSimpleName());
        System.out.println("native modules: " + js.react.getNativeModuleNames());
        System.out.println("view managers: " + js.manager.getViewManagerNames());
        // The one-slot array lets the lambda hand its arguments back to the test.
        Object[][] reached = new Object[1][];
        js.call("UpdateModule", "getAppVersion", (Callback) args -> reached[0] = args);
        JsSide.await(() -> reached[0] != null);
        System.out.println("UpdateModule.getAppVersion -> JS callback " + Arrays.toString(reached[0]));
    }
}
