/*
 * Drives the RCTLiveView manager through the UI manager as JavaScript would and checks the
 * topChange events it sends back. The main looper's clock is moved by hand, so every current_time
 * tick is counted exactly. Each read of events clears the host's record of JavaScript calls.
 */
package com.alnovel.agora;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixrebex.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * A fresh app and host for each test instance, so views and calls from earlier tests do not
     * carry over.
     */
    private ReactApplicationContext host = App.host(App.start());
    private UIManagerModule uiManager = host.getNativeModule(UIManagerModule.class);

    /**
     * Each topChange event the view sent, as "event isPlaying isPrepared isError currentTime",
     * once the dispatcher has handed its batch to JavaScript.
     */
    private String events() {
        // Running tasks that are already due flushes the dispatcher's pending batch without moving
        // the clock.
        pass(0);
        StringBuilder events = new StringBuilder();
        for (List<Object> call : App.jsCalls(host, "receiveEvent")) {
            assertEquals("topChange", call.get(1));
            Map<?, ?> data = (Map<?, ?>) call.get(2);
            events.append(data.get("event")).append(' ').append(data.get("isPlaying")).append(' ')
                    .append(data.get("isPrepared")).append(' ').append(data.get("isError")).append(' ')
                    .append(data.get("currentTime")).append(';');
        }
        // Clearing means the next read reports only newer events.
        host.getJSCalls().clear();
        return events.toString();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsPausesAndStopsWithTheView() throws Exception {
        File video = File.createTempFile("live", ".mp4");
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("url", video.getPath());
        props.put("pause", false);
        // An unpaused view on an existing file reports prepared, then playing, then a first tick
        // at 0.
        uiManager.createView(7, "RCTLiveView", props);
        assertEquals("prepared false true false 0.0;playState true false false 0.0;"
                + "current_time false false false 0.0;", events());
        // Each second of looper time adds one tick, its currentTime in milliseconds: 1000, then
        // 2000.
        pass(1);
        pass(1);
        assertEquals("current_time false false false 1000.0;current_time false false false 2000.0;", events());

        // Pausing reports not playing once. The repeated pause and two further seconds add
        // nothing, so ticks have stopped.
        uiManager.updateView(7, Collections.<String, Object>singletonMap("pause", true));
        assertEquals("playState false false false 0.0;", events());
        uiManager.updateView(7, Collections.<String, Object>singletonMap("pause", true));
        pass(2);
        assertEquals("", events());

        // Every unpause reports playing, even a repeated one. Ticks resume from the paused 2000
        // and reach 3000 after one second.
        uiManager.updateView(7, Collections.<String, Object>singletonMap("pause", false));
        uiManager.updateView(7, Collections.<String, Object>singletonMap("pause", false));
        pass(1);
        assertEquals("playState true false false 0.0;playState true false false 0.0;"
                + "current_time false false false 2000.0;current_time false false false 3000.0;", events());

        // After the view is dropped no tick arrives, however much time passes.
        uiManager.dropView(7);
        pass(3);
        assertEquals("", events());
    }

    @Test
    public void missingFileIsAnErrorAndEmptyUrlKeepsTheSource() {
        // A url with no file behind it reports only an error, with isError true.
        uiManager.createView(8, "RCTLiveView", Collections.<String, Object>singletonMap("url", "/no/such/video.mp4"));
        assertEquals("error false false true 0.0;", events());
        // An empty url sends no event and leaves the earlier source as it was.
        uiManager.updateView(8, Collections.<String, Object>singletonMap("url", ""));
        assertEquals("", events());
    }
}
