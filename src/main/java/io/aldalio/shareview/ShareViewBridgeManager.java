/*
 * Exposes a React Native view, "RCTShareView", whose commands "sharePic" and "savePic" draw the
 * view into a JPEG under DCIM/Camera. receiveCommand starts a new thread for each command. Share
 * reports the written path or an error back to JS through SharePreparedEvent; Save adds the file
 * to the media store, deletes it and posts a toast on the main looper. Both use the context and
 * mEventDispatcher that createViewInstance sets, so commands depend on a view having been created
 * first. A capture is skipped when the estimated bitmap size would not fit in the heap still free.
 */
package io.aldalio.shareview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nullable;

public class ShareViewBridgeManager extends ReactViewManager {
    /**
     * Comes from the UIManagerModule of the most recently created view; Share checks it for null
     * before dispatching.
     */
    private EventDispatcher mEventDispatcher;
    private ReactContext context;
    private static final String REACT_CLASS = "RCTShareView";
    public static final int SHARE_PIC = 103;
    public static final int SAVE_PIC = 104;
    /**
     * Worked out once when the class loads; it is empty if external storage was not mounted then,
     * and in that case Share and Save return at once.
     */
    private static final String SAVE_PIC_PATH = (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera" : "");

    /**
     * The application context argument is not kept; context is set later by createViewInstance.
     */
    public ShareViewBridgeManager(ReactApplicationContext reactApplicationContext) {

    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        context = reactContext;
        mEventDispatcher = reactContext
                .getNativeModule(UIManagerModule.class).getEventDispatcher();
        return super.createViewInstance(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps the native "topSharePrepared" event to the onSharePrepared prop, and to
        // onSharePreparedCapture for the capture phase.
        return MapBuilder.<String, Object>builder()
                .put("topSharePrepared",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSharePrepared", "captured", "onSharePreparedCapture")))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Adds the two commands to the base class's map, so JS reaches Share and Save through ids
        // 103 and 104.
        Map<String, Integer> commandsMap = super.getCommandsMap();

        commandsMap.put("sharePic", SHARE_PIC);
        commandsMap.put("savePic", SAVE_PIC);
        return commandsMap;
    }

    @Override
    public void receiveCommand(final ReactViewGroup root, final int commandId, @Nullable final ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Drawing, compressing and writing run on a new thread rather than the calling one;
        // command ids other than these two do nothing here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (commandId) {
                    case SHARE_PIC:
                        Share(root);
                        break;
                    case SAVE_PIC:
                        Save(root);
                        break;
                }
            }
        }).start();
    }


    /**
     * Emits a global device event; Share uses it to send "ShareToast" when the storage permission
     * is missing.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Writes a capture named from the current time in yyyyMMdd_HHmmss.jpg form. It reports through
     * SharePreparedEvent: the absolute path with an empty error on success, or an empty path with
     * an error message when the bitmap is too large or an exception occurs.
     */
    public void Share(ReactViewGroup view) {
        // 分享功能需要存储权限和储存卡支持，否则直接退出
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // No view event is sent in this case, so JS learns of the missing permission only
            // through the ShareToast device event.
            sendEvent(this.context, "ShareToast", null);
            return;
        }
        // With no storage path it returns without sending any event, so JS gets no reply.
        if (TextUtils.isEmpty(SAVE_PIC_PATH)) {
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            File realFile = saveBitmap(sdf.format(new Date()) + ".jpg", view);
            if (realFile == null) {
                if (this.mEventDispatcher != null) {
                    this.mEventDispatcher.dispatchEvent(
                            new SharePreparedEvent(
                                    view.getId(),
                                    "",
                                    "分享失败;文件过大"
                            )
                    );
                }
                return;
            }
            if (this.mEventDispatcher != null) {
                this.mEventDispatcher.dispatchEvent(
                        new SharePreparedEvent(
                                view.getId(),
                                realFile.getAbsolutePath(),
                                ""
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.mEventDispatcher != null) {
                this.mEventDispatcher.dispatchEvent(
                        new SharePreparedEvent(
                                view.getId(),
                                "",
                                "分享失败"
                        )
                );
            }
        }
    }

    /**
     * Unlike Share, this method checks no permission and reports its result only by toast, never
     * by an event.
     */
    public void Save(ReactViewGroup view) {
        if (TextUtils.isEmpty(SAVE_PIC_PATH)) {
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            File realFile = saveBitmap(sdf.format(new Date()) + ".jpg", view);
            if (realFile == null) {
                showToast("保存失败,文件过大!", Toast.LENGTH_SHORT);
            } else {
                try {
                    // Copies the file into the system image store; the Camera file is deleted
                    // afterwards whether or not this insert succeeded.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), realFile.getAbsolutePath(), realFile.getName(), null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                realFile.delete();
                showToast("图片已保存在相册!", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败!", Toast.LENGTH_SHORT);
        }
    }

    // Save runs on the capture thread, and a toast needs the main looper.
    private void showToast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * Returns null instead of a bitmap when the estimated size reaches the free heap; otherwise it
     * draws the view into a new full-size ARGB_8888 bitmap.
     */
    public Bitmap getScreen(ReactViewGroup view) {
        // a one-row bitmap gives the row size to estimate the full bitmap's memory
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), 1, Bitmap.Config.ARGB_8888);
        int rowBytes = bmp.getRowBytes();
        // For example, 1080 px wide in ARGB_8888 gives 4320 row bytes. With a height of 1920 that
        // is 8,294,400 bytes, which is checked against the heap still free.
        long bitmapBytes = rowBytes * view.getHeight();

        if (bitmapBytes >= getAvailMemory()) {
            bmp = null;
        } else {
            bmp = Bitmap.createBitmap(
                    view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
        }
        return bmp;
    }

    /**
     * Free heap is the maximum heap minus the part in use (total minus free). For example, a 256
     * MB maximum with 100 MB total and 40 MB free leaves 196 MB.
     */
    private long getAvailMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }


    /**
     * Returns null when getScreen declines the capture. Otherwise it writes the bitmap as a
     * quality-100 JPEG to SAVE_PIC_PATH/fileName, creating the folder and file if needed, then
     * recycles the bitmap.
     */
    private File saveBitmap(String fileName, ReactViewGroup view) throws Exception {
        File realFile = null;
        Bitmap bitmap = getScreen(view);
        if (bitmap == null) {
            return null;
        }
        File file = new File(SAVE_PIC_PATH);
        if (!file.exists()) {//判断文件目录是否存在
            file.mkdirs();
        }
        realFile = new File(file, fileName);
        if (!realFile.exists()) {
            realFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(realFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            // Closing in finally releases the stream even when compress or flush throws; the
            // exception then reaches the catch in Share or Save.
            fos.close();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        return realFile;
    }

}
