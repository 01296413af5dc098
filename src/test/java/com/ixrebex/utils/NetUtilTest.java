/*
 * Checks how NetUtil reads the active connection and builds JSON request bodies. Robolectric
 * creates MainApplication for each test, so getsInstance is set without starting an activity.
 */
package com.ixrebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrebex.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import okhttp3.RequestBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    @Test
    public void networkStateFollowsTheActiveConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getsInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected active network, so the state begins as NETWORK_HAVE.
        assertEquals(NetUtil.NETWORK_HAVE, NetUtil.getNetWorkState());
        assertTrue(NetUtil.isNetAvailable());
        // An active network that is present but disconnected is not available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetUtil.isNetAvailable());
        // With no active network at all, the state is NETWORK_NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetUtil.NETWORK_NONE, NetUtil.getNetWorkState());
    }

    @Test
    public void requestBodyIsTheParamAsJson() throws Exception {
        // The non-ASCII key is written literally, and the body is UTF-8 JSON.
        RequestBody body = NetUtil.createRequestBody(Collections.singletonMap("名字", 7));
        assertEquals("application/json; charset=utf-8", body.contentType().toString());
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        assertEquals("{\"名字\":7}", buffer.readUtf8());
        // A null map gives no body, not an empty one.
        assertNull(NetUtil.createRequestBody(null));
    }
}
