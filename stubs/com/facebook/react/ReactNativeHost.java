// Stand-in for React Native's ReactNativeHost: builds one ReactApplicationContext from the
// application's packages on first use, with a UIManagerModule over all their view managers.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /**
     * Builds the context synchronously on first call and runs no JavaScript; React Native's host
     * instead creates a ReactInstanceManager, which sets the context up in the background.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            List<ViewManager> viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.addNativeModule(module);
                }
                viewManagers.addAll(reactPackage.createViewManagers(context));
            }
            context.addNativeModule(new UIManagerModule(context, viewManagers));
            mReactContext = context;
        }
        return mReactContext;
    }
}
