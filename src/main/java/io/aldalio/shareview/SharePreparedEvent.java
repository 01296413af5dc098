/*
 * React Native view event that reports the result of preparing a shared image: the constructor
 * stores the file path and error text, and dispatch sends them to JS under "topSharePrepared" with
 * the view tag as "target".
 */
package io.aldalio.shareview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class SharePreparedEvent extends Event<SharePreparedEvent> {
    private static final String EVENT_NAME = "topSharePrepared";
    private String mPath;
    private String error;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    public SharePreparedEvent(int viewId, String filepath, String err) {
        super(viewId);
        mPath = filepath;
        error = err;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("path", mPath);
        eventData.putString("errmsg", error);
        // Share fills in either a path or an error message and leaves the other one empty.
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
