// Stand-in for UMeng's UMShareAPI, a sign-in and sharing service. A login or share calls the
// listener's onStart, starts the platform's client for result with the request as extras and
// keeps the listener; onActivityResult answers it: RESULT_OK completes with the reply's extras,
// RESULT_CANCELED cancels, anything else is an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int REQUEST_CODE = 10200;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI sInstance;

    private SHARE_MEDIA mPlatform;
    private UMAuthListener mAuthListener;
    private UMShareListener mShareListener;

    /**
     * The context is ignored in this stub, unlike UMeng's, whose single instance is built with it.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        mAuthListener = listener;
        mShareListener = null;
        // This stub starts the client app by package with an intent. UMeng's goes through each
        // platform's own SDK and needs the app keys set for that platform.
        startClient(activity, platform, new Bundle());
    }

    void share(Activity activity, SHARE_MEDIA platform, Bundle request, UMShareListener listener) {
        listener.onStart(platform);
        mShareListener = listener;
        mAuthListener = null;
        startClient(activity, platform, request);
    }

    private void startClient(Activity activity, SHARE_MEDIA platform, Bundle request) {
        mPlatform = platform;
        Intent intent = new Intent().setPackage(platform.getClientPackage()).putExtras(request);
        intent.putExtra("platform", platform.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        UMAuthListener authListener = mAuthListener;
        UMShareListener shareListener = mShareListener;
        mAuthListener = null;
        mShareListener = null;
        Throwable error = new Exception("the client answered with result code " + resultCode);
        if (authListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                authListener.onComplete(mPlatform, ACTION_GET_PROFILE, replyOf(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                authListener.onCancel(mPlatform, ACTION_GET_PROFILE);
            } else {
                authListener.onError(mPlatform, ACTION_GET_PROFILE, error);
            }
        } else if (shareListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                shareListener.onResult(mPlatform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                shareListener.onCancel(mPlatform);
            } else {
                shareListener.onError(mPlatform, error);
            }
        }
    }

    private static Map<String, String> replyOf(Intent data) {
        Map<String, String> reply = new HashMap<>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                reply.put(key, String.valueOf(extras.get(key)));
            }
        }
        return reply;
    }
}
