/*
 * Boots the app and checks three things: the host holds the three native modules under the names
 * JavaScript uses, it holds exactly the two view managers in order, and MainApplication recorded
 * its instance.
 */
package com.ixrebex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hostHoldsTheAppsModulesAndViewManagers() {
        ReactApplicationContext host = App.host(App.start());
        for (String name : Arrays.asList("RabbitMqModule", "MyLoginModule", "UpdateApk")) {
            assertEquals(name, host.getNativeModule(name).getName());
        }
        assertEquals(Arrays.asList("RCTLiveView", "RCTShareView"),
                Arrays.asList(host.getNativeModule(UIManagerModule.class).getConstants().keySet().toArray()));
        assertNotNull(MainApplication.getsInstance());
    }
}
