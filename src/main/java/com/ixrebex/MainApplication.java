/*
 * Starts the app. It owns the one ReactNativeHost, which runs without developer support and loads
 * the login package and AppPackage, and it keeps a static handle to itself for code that has no
 * Context. onCreate sets that handle and then initialises PrefUtil.
 */
package com.ixrebex;

import android.app.Application;
import android.content.Context;

import com.belranex.myloginmodule.MyLoginPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.ixrebex.utils.PrefUtil;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Null until onCreate runs; getsInstance hands it out without a check.
     */
    private static MainApplication sInstance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MyLoginPackage(), new AppPackage());
        }
    };

    public static MainApplication getsInstance() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // UserInfo reads its PrefUtil when the class loads, so this comes first.
        PrefUtil.init(this, "ixrebex", Context.MODE_PRIVATE);
    }
}
