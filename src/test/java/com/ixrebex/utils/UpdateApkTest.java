/*
 * Exercises UpdateApk end to end. A local HTTP server serves a fake package, and the module shows
 * a dialog while it downloads the file in the background to apkFile under external storage, then
 * asks to install. Installs from unknown sources start out denied, so accepting leads to the
 * system settings screen first. Once the permission is granted and that screen returns, the module
 * opens the package through the app's file provider. The second test covers the checks made before
 * downloading.
 */
package com.ixrebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.ixrebex.App;
import com.ixrebex.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {

    /**
     * 5000 bytes, all set to 7 when served, so a complete file is easy to compare.
     */
    private final byte[] apk = new byte[5000];
    private HttpServer server;
    private MainActivity activity = App.start();
    private UpdateApk module = (UpdateApk) App.host(activity).getNativeModule("UpdateApk");

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 takes a free port on loopback. The URL built from it ends in .apk, since the
        // second test shows other suffixes are refused.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Sending the exact length makes the response fixed-length rather than chunked.
                exchange.sendResponseHeaders(200, apk.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(apk);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app-2.0.apk";
    }

    @Test
    public void downloadsThenInstallsOnceAllowed() throws Exception {
        // The file is named after the URL's last segment.
        final File saved = new File(Environment.getExternalStorageDirectory(), "apkFile/app-2.0.apk");
        module.update(serve());
        // A dialog is already showing while the download runs.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the module's finished flag and the whole file before comparing
                // every byte.
                return UserInfo.isDownloadApkFinish() && saved.length() == apk.length;
            }
        });
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(ask).getTitle());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without install permission, accepting opens the unknown-sources settings for result with
        // request code 10086.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent settings = started.intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(10086, started.requestCode);

        // Permission is granted before the settings screen reports back, so the module goes on to
        // install.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file provider maps the external storage root to the external path segment.
        assertEquals("content://com.ixrebex.provider/external/apkFile/app-2.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void refusesOtherFilesAndWorksOnlyOnline() throws Exception {
        // A .zip URL is refused with a toast even while the network is up.
        module.update("http://127.0.0.1/app.zip");
        App.waitFor(toasted("新版本安装包文件格式不正确"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next, well-formed URL is refused with a different toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        module.update("http://127.0.0.1/app.apk");
        App.waitFor(toasted("网络连接已断开，请检查网络"));
    }

    private static Callable<Boolean> toasted(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
