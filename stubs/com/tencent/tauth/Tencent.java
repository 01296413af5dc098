// Stand-in for the Tencent (QQ) open SDK's entry point, a sign-in and sharing service. It starts
// the QQ client for result (login 11101, share to QQ 10103, to Qzone 10104) with the params as
// extras, and turns the client's reply into the listener's events. It keeps what each login reply
// carried, by openid, for UserInfo to answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final Map<String, JSONObject> sLoginReplies = new HashMap<>();

    private final QQToken mQQToken;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    /**
     * Returns a new instance on each call; the SDK's createInstance keeps one static instance for
     * the app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mQQToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        startQQ(activity, params, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, params, REQUEST_QZONE_SHARE);
    }

    private void startQQ(Activity activity, Bundle params, int requestCode) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE).putExtras(params);
        intent.putExtra("appid", mQQToken.getAppId());
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onError(new UiError(resultCode, "QQ answered with result code " + resultCode, null));
        } else {
            Map<String, Object> reply = new HashMap<>();
            Bundle extras = data == null ? null : data.getExtras();
            for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                reply.put(key, extras.get(key));
            }
            JSONObject json = new JSONObject(reply);
            if (requestCode == REQUEST_LOGIN) {
                sLoginReplies.put(json.optString("openid"), json);
            }
            listener.onComplete(json);
        }
        return true;
    }

    /** The login reply that the QQ client gave for this openid, or null. */
    public static JSONObject getLoginReply(String openId) {
        return sLoginReplies.get(openId);
    }
}
