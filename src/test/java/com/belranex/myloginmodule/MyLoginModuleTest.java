/*
 * Checks MyLoginModule's login, install checks and sharing against fake client apps. A client
 * counts as installed once its package is added to the shadow package manager. The module's
 * requests are caught as started activities, and each is answered with a result as that client
 * would. Callback answers therefore appear in the order the calls were answered.
 */
package com.belranex.myloginmodule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixrebex.App;
import com.ixrebex.MainActivity;
import com.ixrebex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLoginModuleTest {

    /**
     * The type codes the module takes for each platform.
     */
    private static final int QQ = 3, WECHAT = 4, WEIBO = 5, WECHAT_CIRCLE = 7;

    private MainActivity activity = App.start();
    private ReactApplicationContext host = App.host(activity);
    private MyLoginModule module = (MyLoginModule) host.getNativeModule("MyLoginModule");
    /**
     * Each callback's arguments as text, so nested arrays compare as strings.
     */
    private List<String> answers = new ArrayList<>();
    private Callback callback = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.add(Arrays.toString(args));
        }
    };

    private void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /** The client the module started for result, answering it as that client would. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent reply) {
        // Needs a pending request: with none, started is null and reading its intent throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, reply);
        return started;
    }

    @Test
    public void loginAnswersThroughTheActivityResult() {
        install("com.tencent.mobileqq", "com.sina.weibo");
        module.loginByType(QQ, callback);
        // A QQ result with these extras answers true with openid, nickname and picture, in that
        // order.
        ShadowActivity.IntentForResult qq = answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "T0K")
                .putExtra("expires_in", "7776000").putExtra("openid", "OPEN1").putExtra("nickname", "小明")
                .putExtra("figureurl_2", "http://q.example/1.png"));
        // The QQ login request uses code 11101 and targets the QQ package explicitly.
        assertEquals(11101, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());

        // WeChat is not installed yet, so this answers false at once and starts nothing; the next
        // request caught is Weibo's.
        module.loginByType(WECHAT, callback);
        module.loginByType(WEIBO, callback);
        // A cancelled Weibo request answers false with the cancel text.
        assertEquals("com.sina.weibo", answer(Activity.RESULT_CANCELED, null).intent.getPackage());

        install("com.tencent.mm");
        module.loginByType(WECHAT, callback);
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
        // A WeChat login finishes through WXEntryActivity: creating it with uid, name and iconurl
        // answers the pending callback.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("uid", "WX1").putExtra("name", "小红").putExtra("iconurl", "http://wx.example/1.png")).create();

        assertEquals(Arrays.asList("[true, [OPEN1, 小明, http://q.example/1.png]]", "[false, 您还没有安装微信应用]",
                "[false, 授权取消]", "[true, [WX1, 小红, http://wx.example/1.png]]"), answers);

        // A result with request 1 and code 200 answers no callback; it emits LoginEvent with no
        // data.
        shadowOf(activity).callOnActivityResult(1, 200, null);
        assertEquals(Arrays.asList(Arrays.asList("LoginEvent", null)), App.jsCalls(host, "emit"));
    }

    @Test
    public void clientChecksFollowWhatIsInstalled() {
        // Nothing is installed yet, so QQ reads false.
        module.isInstalled(QQ, callback);
        install("com.tencent.mobileqq", "com.sina.weibo");
        module.isInstalled(QQ, callback);
        module.isInstalled(WECHAT, callback);
        // Answers three flags in one callback; with WeChat still missing, the middle one is false.
        module.checkShareAppInstalled(callback);
        install("com.tencent.mm");
        module.isInstalled(WECHAT, callback);
        assertEquals(Arrays.asList("[false]", "[true]", "[false]", "[true, false, true]", "[true]"), answers);
    }

    @Test
    public void sharesLinksAndImagesThroughTheClients() throws Exception {
        install("com.tencent.mobileqq", "com.tencent.mm");
        // Weibo is not installed here, so this answers false with the missing-client message.
        module.loginByType(WEIBO, callback);
        module.shareSNS(QQ, "http://app.example/post/1", "标题", "http://app.example/1.png", "简介", callback);
        // QQ's share uses code 10103 and request type 1, with title, link and summary. A result
        // with ret 0 answers sucess, spelled as the module sends it.
        ShadowActivity.IntentForResult qq = answer(Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        assertEquals(10103, qq.requestCode);
        assertEquals(1, qq.intent.getIntExtra("req_type", 0));
        assertEquals("标题", qq.intent.getStringExtra("title"));
        assertEquals("http://app.example/post/1", qq.intent.getStringExtra("targetUrl"));
        assertEquals("简介", qq.intent.getStringExtra("summary"));

        File image = File.createTempFile("share", ".jpg");
        // For WECHAT_CIRCLE the first argument is a local image path, passed on in the image extra
        // with WEIXIN_CIRCLE as the platform.
        module.shareSNS(WECHAT_CIRCLE, image.getPath(), "标题", "", "简介", callback);
        Intent wechat = answer(Activity.RESULT_CANCELED, null).intent;
        assertEquals("com.tencent.mm", wechat.getPackage());
        assertEquals(image.getPath(), wechat.getStringExtra("image"));
        assertEquals("WEIXIN_CIRCLE", wechat.getStringExtra("platform"));

        // An empty link to QQ starts no client; the last two shares together add only the one
        // error answer.
        module.shareSNS(QQ, "", "标题", "", "简介", callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("[false, 您还没有安装新浪微博应用]", "[sucess]", "[error]"), answers);
    }
}
