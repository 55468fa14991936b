package com.elnetro.mdb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Plays the JS side against the app as Android starts it. */
public class JsSide {
    /** One port for every stand-in server, as GwApi keeps the first gateway URL it reads. */
    public static final int PORT = freePort();

    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final ReactInstanceManager manager =
            ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    public final ReactContext react = manager.getCurrentReactContext();

    public void call(String module, String method, Object... args) throws Exception {
        react.callNativeMethod(module, method, args);
    }

    /** The first call that reached JS for this event name (emit or receiveEvent), or null. */
    public Object[] event(String name) {
        synchronized (react.getJsCalls()) {
            for (Object[] call : react.getJsCalls()) {
                if (name.equals(call[1]) || call.length > 2 && name.equals(call[2])) {
                    return call;
                }
            }
        }
        return null;
    }

    public Object[] awaitEvent(String name) {
        await(() -> event(name) != null);
        return event(name);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
