/*
 * Exposes MyLoginModule to React Native as this package's only native module and adds no view
 * managers.
 */
package com.belranex.myloginmodule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyLoginPackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, which registers itself for activity results in its
        // constructor.
        return Arrays.<NativeModule>asList(new MyLoginModule(reactContext));

    }



    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {

        return Collections.emptyList();
    }
}
