/*
 * Boots the app like AppStartTest but only prints each native module's name and each view name
 * from the UI manager's constants. It asserts nothing, so it fails only if startup throws.
 */
package com.ixrebex;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: starts MainActivity under Robolectric and prints what the host loaded.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ReactApplicationContext host = App.host(App.start());
        for (NativeModule module : host.getNativeModules()) {
            System.out.println("native module: " + module.getName());
        }
        // View managers appear as keys of the UI manager's constants.
        for (String name : host.getNativeModule(UIManagerModule.class).getConstants().keySet()) {
            System.out.println("view manager: " + name);
        }
    }
}
