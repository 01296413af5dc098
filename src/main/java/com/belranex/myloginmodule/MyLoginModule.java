/*
 * Bridges React Native JavaScript to third-party login and share SDKs: the Tencent SDK handles QQ
 * login and QQ/QZone sharing, and the UMeng share API handles the other platforms. Each
 * ReactMethod first checks that the target client app is installed. It then stores the JS callback
 * in a field and starts an SDK flow that finishes later in a listener. Results arrive through
 * onActivityResult, which forwards them to the SDKs, and the matching listener invokes the stored
 * callback once and nulls it. Login success delivers true plus an array of id, nickname and avatar
 * URL, and failure delivers false plus a message.
 */
package com.belranex.myloginmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ActivityEventListener because SDK results reach the listeners only through
 * onActivityResult, which works once the constructor has registered this module.
 */
public class MyLoginModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private UMShareAPI shareAPI;
    /**
     * Only one login and one share can be pending; a new login request, or a share request that
     * is sent, replaces the stored callback.
     */
    private Callback loginCallback;
    private Callback shareCallback;
    /**
     * Integer type codes passed from JS to loginByType, isInstalled and shareSNS; only QQ, WeChat
     * and SinaWeibo have explicit cases in getPlatformType and getPlateformName, so other codes
     * fall to those methods' defaults.
     */
    final int LoginTypeByPhone = 0;
    final int LoginTypeByQQ = 3;
    final int LoginTypeByWeChat = 4;
    final int LoginTypeBySinaWeibo = 5;
    final int LoginTypeByQZone = 6;
    final int LoginTypeByWeChatCircle = 7;
    /**
     * Created once in the constructor; initOpenidAndToken writes its token and openid, and
     * UserInfo later reads them through getQQToken.
     */
    private final Tencent mTencent;
    /**
     * One listener is shared by QQ login, QQ share and QZone share, which is why each of its
     * callbacks checks both pending callbacks.
     */
    private final BaseUiListener uiListener;
    private Context context;

    /**
     * Settles Tencent results for login and share alike; each event handles shareCallback first
     * and then loginCallback, so if both are pending, one event settles both.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // On share success JS receives the literal string "sucess".
            if (shareCallback != null) {
                shareCallback.invoke("sucess");
                shareCallback = null;
            }

            // The token is stored before UserInfo is built because UserInfo takes mTencent's
            // current QQToken; a second request then fetches the profile.
            if (loginCallback != null) {
                MyLoginModule.this.initOpenidAndToken((JSONObject) o);
                UserInfo info = new UserInfo(getCurrentActivity(), MyLoginModule.this.mTencent.getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        if (loginCallback != null) {
                            JSONObject json = (JSONObject) o;
                            WritableArray array = new WritableNativeArray();
                            // Order is openid, nickname, avatar URL, matching the uid/name/iconurl
                            // order of the UMeng path so JS reads one shape; optString yields ""
                            // for a missing key.
                            array.pushString(mTencent.getOpenId());
                            array.pushString(json.optString("nickname"));
                            array.pushString(json.optString("figureurl_2"));
                            loginCallback.invoke(true, array);
                            // Nulling keeps a later event from invoking the same React callback a
                            // second time, which React Native does not allow.
                            loginCallback = null;
                        }

                    }

                    @Override
                    public void onError(UiError uiError) {
                        // A failed profile fetch after a successful login still reports the
                        // failure message, so JS never gets a partial login.
                        if (loginCallback != null) {
                            loginCallback.invoke(false, "授权失败");
                            loginCallback = null;
                        }

                    }

                    @Override
                    public void onCancel() {
                        if (loginCallback != null) {
                            loginCallback.invoke(false, "授权取消");
                            loginCallback = null;
                        }

                    }
                });
            }

        }

        @Override
        public void onError(UiError e) {
            if (shareCallback != null) {
                shareCallback.invoke("error");
                shareCallback = null;
            }

            if (loginCallback != null) {
                loginCallback.invoke(false, "授权失败");
                loginCallback = null;
            }

        }

        /**
         * For shares a cancel sends the same "error" string as a real error; for login it sends
         * the separate cancel message.
         */
        @Override
        public void onCancel() {
            if (shareCallback != null) {
                shareCallback.invoke("error");
                shareCallback = null;
            }

            if (loginCallback != null) {
                loginCallback.invoke(false, "授权取消");
                loginCallback = null;
            }

        }
    }


    /**
     * Copies access_token, expires_in and openid into mTencent only when all three are non-empty;
     * a missing key makes getString throw, the exception is swallowed, and mTencent keeps whatever
     * token it held before.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * reactContext serves both as the host for activity results and as the context for the UMeng
     * and Tencent SDKs.
     */
    public MyLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        shareAPI = UMShareAPI.get(reactContext);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getReactApplicationContext());
        uiListener = new BaseUiListener();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any result whose code is 200 emits "LoginEvent" to JS with no payload, whatever the
        // request code, before the SDK forwarding below.
        if (resultCode == 200) {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("LoginEvent", null);
        }
        // Every result goes to UMeng whatever the request code; this is what triggers
        // umAuthListener and umShareListener.
        UMShareAPI.get(getReactApplicationContext()).onActivityResult(requestCode, resultCode, data);
        // 腾讯 SDK 的登录与分享请求码
        if (requestCode == 11101 || requestCode == 10102 ||
                requestCode == 10103 || requestCode == 10104) {
            // Hands the result to the shared uiListener, which then settles loginCallback or
            // shareCallback.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    @Override
    public String getName() {

        return "MyLoginModule";
    }

    /**
     * Settles a UMeng share: success sends "sucess", error and cancel both send "error", and
     * onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (shareCallback != null) {
                shareCallback.invoke("sucess");
                shareCallback = null;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareCallback != null) {
                shareCallback.invoke("error");
                shareCallback = null;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareCallback != null) {
                shareCallback.invoke("error");
                shareCallback = null;
            }
        }
    };
    /**
     * Settles a UMeng login started by getPlatformInfo; each step is logged at error level under
     * tag "TAG".
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        //授权开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("TAG", "授权开始");
        }

        //授权成功的回调
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Reads uid, name and iconurl from the platform map; Map.get gives null for a missing
            // key.
            if (loginCallback != null) {
                Log.e("TAG", "授权成功");
                WritableArray array = new WritableNativeArray();
                array.pushString(data.get("uid"));
                array.pushString(data.get("name"));
                array.pushString(data.get("iconurl"));
                loginCallback.invoke(true, array);
                loginCallback = null;
            }
        }

        //授权失败的回调
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (loginCallback != null) {
                Log.e("TAG", "授权失败");
                loginCallback.invoke(false, "授权失败");
                loginCallback = null;
            }

        }

        //授权取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (loginCallback != null) {
                Log.e("TAG", "授权取消");
                loginCallback.invoke(false, "授权取消");
                loginCallback = null;
            }

        }
    };

    /**
     * Scans every installed package for the exact name com.tencent.mobileqq; a null list or no
     * match gives false, and the cost grows with the number of installed packages.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 调用第三方客户端登录
     */
    @ReactMethod
    public void loginByType(int loginType, Callback callback) {
        // The callback is stored before the install check so the async listeners can find it; if
        // the client is missing, the callback is invoked directly and the field is cleared.
        this.loginCallback = callback;
        boolean hasInstalled = true;
        SHARE_MEDIA plateformType = null;
        // QQ is checked by package scan and other codes go through getPlatformType; for example,
        // code 0 has no case there and defaults to WEIXIN, so the WeChat client is checked and a
        // WeChat login starts.
        if (LoginTypeByQQ == loginType) {
            hasInstalled = isQQClientAvailable(this.getCurrentActivity());
        } else {
            plateformType = getPlatformType(loginType);
            hasInstalled = shareAPI.isInstall(getCurrentActivity(), plateformType);
        }
        if (hasInstalled) {
            if (LoginTypeByQQ == loginType) {
                // The QQ result comes back through onActivityResult to uiListener.
                mTencent.login(this.getCurrentActivity(), "all", uiListener);
            } else {
                // UMeng fetches the user profile and reports it to umAuthListener.
                shareAPI.getPlatformInfo(getCurrentActivity(), plateformType, umAuthListener);
            }
        } else {
            // For codes without a name, such as 6, getPlateformName returns "" and the message
            // names no platform.
            callback.invoke(false, "您还没有安装" + getPlateformName(loginType) + "应用");
            loginCallback = null;
        }
    }

    /**
     * Builds the platform name used only in the not-installed message; unknown codes give "".
     */
    private String getPlateformName(int loginType) {
        String plateformName = "";
        switch (loginType) {
            case LoginTypeByQQ:
                plateformName = "QQ";
                break;
            case LoginTypeByWeChat:
                plateformName = "微信";
                break;
            case LoginTypeBySinaWeibo:
                plateformName = "新浪微博";
                break;
            default:
                break;
        }
        return plateformName;
    }

    /**
     * Starts from WEIXIN so every code resolves to a non-null SHARE_MEDIA; for example, code 7
     * (WeChatCircle) resolves to WEIXIN.
     */
    private SHARE_MEDIA getPlatformType(int loginType) {
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        switch (loginType) {
            case LoginTypeByQQ:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case LoginTypeByWeChat:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case LoginTypeBySinaWeibo:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            default:
                break;
        }
        return shareMedia;
    }

    @ReactMethod
    public void isInstalled(int type, Callback callback) {
        // Resolves the code the same way as loginByType and reports a single boolean; a null
        // callback is skipped.
        boolean hasInstall = true;
        if (LoginTypeByQQ == type) {
            hasInstall = isQQClientAvailable(this.getCurrentActivity());
        } else {
            SHARE_MEDIA plateformType = getPlatformType(type);
            hasInstall = shareAPI.isInstall(getCurrentActivity(), plateformType);
        }

        if (callback != null) {
            callback.invoke(hasInstall);
        }
    }

    @ReactMethod
    public void checkShareAppInstalled(Callback callback) {
        // Always runs all three checks and passes the results in the order QQ, WeChat, Weibo; a
        // null callback only skips the invoke.
        boolean hasQQInstall = isQQClientAvailable(this.getCurrentActivity());
        boolean hasWeiXinInstall = shareAPI.isInstall(getCurrentActivity(), SHARE_MEDIA.WEIXIN);
        boolean hasWeiBoInstall = shareAPI.isInstall(getCurrentActivity(), SHARE_MEDIA.SINA);
        if (callback != null) {
            callback.invoke(hasQQInstall, hasWeiXinInstall, hasWeiBoInstall);
        }
    }


    /**
     * A url naming an existing local file is sent as imageLocalUrl with req_type 5; any other url
     * becomes targetUrl with req_type 1, together with title, summary and a remote image.
     */
    private void shareToQQ(String title, String url, String image, String share_introduction) {
        File icon = new File(url);
        if (icon.exists()) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", url);
            params.putString("appName", "教育家社区");
            params.putInt("req_type", 5);
            mTencent.shareToQQ(this.getCurrentActivity(), params, uiListener);
        } else {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // 标题
            params.putString("title", title);
            params.putString("targetUrl", url);
            // 分享的消息摘要
            params.putString("summary", share_introduction);
            params.putString("imageUrl", image);
            mTencent.shareToQQ(this.getCurrentActivity(), params, uiListener);
        }
    }

    /**
     * Splits the same way as shareToQQ, but the local-file case still calls shareToQQ and adds
     * cflag 1; only the link case calls shareToQzone.
     */
    private void shareToQzone(String title, String url, String image, String share_introduction) {
        File icon = new File(url);
        if (icon.exists()) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", url);
            params.putString("appName", "教育家社区");
            params.putInt("req_type", 5);
            params.putInt("cflag", 1);
            mTencent.shareToQQ(this.getCurrentActivity(), params, uiListener);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // 标题
            params.putString("title", title);
            // 摘要
            params.putString("summary", share_introduction);
            params.putString("targetUrl", url);

            // The image URL goes in as a one-element string list under imageUrl, unlike the single
            // string in shareToQQ.
            ArrayList<String> value = new ArrayList<>();
            // 图片链接
            value.add(image);
            params.putStringArrayList("imageUrl", value);
            mTencent.shareToQzone(this.getCurrentActivity(), params, uiListener);
        }
    }

    /**
     * If url is empty or the target client is missing, nothing is shared and the callback is
     * neither stored nor invoked.
     */
    @ReactMethod
    public void shareSNS(int type, String url, String share_title, String share_image, String share_introduction, Callback shareCallback) {
        // QQ and QZone both need the QQ client; other codes go through getPlatformType, so code 7
        // checks the WeChat client.
        if (!TextUtils.isEmpty(url)) {
            boolean hasInstall = true;
            if (LoginTypeByQQ == type || type == LoginTypeByQZone) {
                hasInstall = isQQClientAvailable(this.getCurrentActivity());
            } else {
                SHARE_MEDIA plateformType = getPlatformType(type);
                hasInstall = shareAPI.isInstall(getCurrentActivity(), plateformType);
            }
            if (hasInstall) {
                // The callback is stored only when a share will start, so a skipped share leaves
                // any earlier pending shareCallback in place.
                this.shareCallback = shareCallback;
                if (type == LoginTypeByQZone) {
                    shareToQzone(share_title, url, share_image, share_introduction);
                } else if (type == LoginTypeByQQ) {
                    shareToQQ(share_title, url, share_image, share_introduction);
                } else {
                    ShareAction shareAction = new ShareAction(getCurrentActivity());

                    // As in the Tencent helpers, url doubles as a local path: an existing file is
                    // shared as an image, and anything else as a web link with title, thumbnail
                    // and description.
                    File shareFile = new File(url);
                    if (shareFile.exists()) {
                        UMImage image = new UMImage(getCurrentActivity(), shareFile);
                        shareAction.withMedia(image);
                    } else {
                        UMWeb web = new UMWeb(url);
                        web.setTitle(share_title);//标题
                        UMImage thumb = new UMImage(getCurrentActivity(), share_image);  //缩略图
                        web.setThumb(thumb);
                        web.setDescription(share_introduction);//描述
                        shareAction.withMedia(web);
                    }
                    // Only codes 4, 5 and 7 set a platform here; any other code that reaches this
                    // point, such as 0, leaves the ShareAction without one.
                    switch (type) {
                        case LoginTypeByWeChat:
                            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                            break;
                        case LoginTypeBySinaWeibo:
                            shareAction.setPlatform(SHARE_MEDIA.SINA);
                            break;
                        case LoginTypeByWeChatCircle:
                            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                        default:
                            break;
                    }
                    // url is also attached as text, and umShareListener settles shareCallback.
                    shareAction.withText(url)
                            .setCallback(umShareListener).share();
                }
            }
        }
    }
}
