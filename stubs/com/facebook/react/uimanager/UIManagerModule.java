// Stand-in for React Native's UIManagerModule: does what JavaScript's UIManager asks. It creates a
// view by its manager's name under a tag that becomes the view's id, applies props through the
// @ReactProp names, dispatches commands and drops views; its constants give each view manager's
// commands and bubbling events under the manager's name.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Map<Integer, View> mViews = new HashMap<>();
    private final Map<Integer, ViewManager> mViewManagersByTag = new HashMap<>();
    private final EventDispatcher mEventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /**
     * Each view config holds only Commands and bubblingEventTypes; React Native's also carries
     * direct event types and native props.
     */
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new LinkedHashMap<>();
        for (ViewManager viewManager : mViewManagers.values()) {
            Map<String, Object> viewConfig = new HashMap<>();
            viewConfig.put("Commands", viewManager.getCommandsMap());
            viewConfig.put("bubblingEventTypes", viewManager.getExportedCustomBubblingEventTypeConstants());
            constants.put(viewManager.getName(), viewConfig);
        }
        return constants;
    }

    /**
     * Builds the view at once on the calling thread; React Native's UIManagerModule queues the
     * operation and applies it on the UI thread when the batch completes.
     */
    public void createView(int tag, String className, Map<String, Object> props) {
        ViewManager viewManager = mViewManagers.get(className);
        Activity activity = getCurrentActivity();
        ReactApplicationContext context = getReactApplicationContext();
        View view = viewManager.createView(new ThemedReactContext(context, activity != null ? activity : context));
        view.setId(tag);
        mViews.put(tag, view);
        mViewManagersByTag.put(tag, viewManager);
        updateView(tag, props);
    }

    public void updateView(int tag, Map<String, Object> props) {
        mViewManagersByTag.get(tag).updateProperties(mViews.get(tag), props);
    }

    public View resolveView(int tag) {
        return mViews.get(tag);
    }

    public void dispatchViewManagerCommand(int tag, int commandId, ReadableArray args) {
        mViewManagersByTag.get(tag).receiveCommand(mViews.get(tag), commandId, args);
    }

    public void dropView(int tag) {
        mViewManagersByTag.remove(tag).onDropViewInstance(mViews.remove(tag));
    }
}
