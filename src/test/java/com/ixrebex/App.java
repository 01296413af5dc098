/*
 * Test harness shared by the Robolectric tests. It boots the app through MainActivity as Android
 * would, reaches its React context and filters the calls recorded for the JavaScript side. It also
 * polls for the results of background work while keeping the main looper running.
 */
package com.ixrebex;

import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does and reads what its host's JavaScript side received.
 */
public class App {

    /**
     * Starts MainActivity, which starts the React Native host. External storage is mounted first,
     * as ShareViewBridgeManager fixes its picture path when its class loads.
     */
    public static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactApplicationContext host(MainActivity activity) {
        return ((MainApplication) activity.getApplication()).getReactNativeHost().getReactContext();
    }

    /** The calls named method that the JavaScript side received, each as its arguments. */
    public static List<List<Object>> jsCalls(ReactApplicationContext host, String method) {
        List<List<Object>> calls = new ArrayList<>();
        for (List<Object> call : host.getJSCalls()) {
            // Element 0 of each recorded call is the method name; the rest are its arguments.
            if (call.get(0).equals(method)) {
                // A view onto the recorded call, not a copy.
                calls.add(call.subList(1, call.size()));
            }
        }
        return calls;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Each miss sleeps 20 ms and then runs whatever the main looper has queued, letting posted
        // callbacks land.
        while (!condition.call()) {
            // Fails the test after 20 seconds rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
