/*
 * Registers the app's own native modules and view managers with React Native. MainApplication
 * lists this package, so its host calls both methods when it builds its context.
 */
package com.ixrebex;

import com.alnovel.agora.LiveViewManager;
import com.alnovel.rabbitmq.RabbitMqModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixrebex.utils.UpdateApk;

import io.aldalio.shareview.ShareViewBridgeManager;

import java.util.Arrays;
import java.util.List;

public class AppPackage implements ReactPackage {

    /**
     * The app's own native modules: chat rooms and the app update.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New instances are made on every call, each bound to the context passed in; AppStartTest
        // looks these up by name.
        return Arrays.<NativeModule>asList(new RabbitMqModule(reactContext), new UpdateApk(reactContext));
    }

    /**
     * The live video view and the share view.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // AppStartTest expects the view names in this same order, RCTLiveView then RCTShareView.
        return Arrays.<ViewManager>asList(new LiveViewManager(), new ShareViewBridgeManager(reactContext));
    }
}
