/*
 * Drives RCTShareView through the UI manager. The view is laid out and sent a command by the id
 * its manager publishes, and its answer is read from the events and emits the JavaScript side got.
 * With write permission, sharing captures the view into a JPEG under DCIM/Camera and reports its
 * path. Without it, the view only emits ShareToast.
 */
package io.aldalio.shareview;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixrebex.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so the captured JPEG is real and the gallery can decode it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    private ReactApplicationContext host = App.host(App.start());
    private UIManagerModule uiManager = host.getNativeModule(UIManagerModule.class);
    /**
     * The gallery folder where shared pictures land.
     */
    private File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

    /** Creates the share view as JavaScript does, lays it out and sends it the named command. */
    private void command(String name) {
        uiManager.createView(5, "RCTShareView", Collections.<String, Object>emptyMap());
        // Laid out at 100 by 80 so the captured picture has a size.
        uiManager.resolveView(5).layout(0, 0, 100, 80);
        // Command ids come from the Commands map in the view manager's constants, under the view
        // name.
        Map<?, ?> commands = (Map<?, ?>) ((Map<?, ?>) uiManager.getConstants().get("RCTShareView")).get("Commands");
        uiManager.dispatchViewManagerCommand(5, (Integer) commands.get(name), null);
    }

    private void waitForJS() throws Exception {
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns on the first call of any kind to JavaScript, whether an event or an
                // emit.
                return !host.getJSCalls().isEmpty();
            }
        });
    }

    @Test
    public void sharesAndSavesThePicture() throws Exception {
        // Storage permission is granted first; without it, sharing takes the path of the second
        // test.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        command("sharePic");
        waitForJS();
        List<Object> event = App.jsCalls(host, "receiveEvent").get(0);
        assertEquals(5, event.get(0));
        assertEquals("topSharePrepared", event.get(1));
        Map<?, ?> data = (Map<?, ?>) event.get(2);
        File picture = new File((String) data.get("path"));
        assertEquals(camera, picture.getParentFile());
        assertTrue(picture.getName().endsWith(".jpg"));
        // A JPEG file starts with byte 0xFF, so this shows real image data was written.
        assertEquals((byte) 0xFF, Files.readAllBytes(picture.toPath())[0]);
        // An empty errmsg goes with success.
        assertEquals("", data.get("errmsg"));
        picture.delete();

        // savePic answers with a toast, not an event.
        command("savePic");
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "图片已保存在相册!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, camera.list().length);
    }

    @Test
    public void sharingWithoutStoragePermissionOnlyAsksJavaScriptToSaySo() throws Exception {
        command("sharePic");
        waitForJS();
        // Without permission, one emit of ShareToast with no data is the only call, and no event
        // reaches the view's listeners.
        assertEquals(Collections.singletonList(Arrays.<Object>asList("ShareToast", null)), App.jsCalls(host, "emit"));
        assertTrue(App.jsCalls(host, "receiveEvent").isEmpty());
    }
}
