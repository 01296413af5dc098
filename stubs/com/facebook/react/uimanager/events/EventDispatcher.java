// Stand-in for React Native's EventDispatcher: queues each event and hands the batch to the
// JavaScript side's RCTEventEmitter on the main looper's next turn (React Native's next frame).
// As there, a queued event that can coalesce is dropped when a newer one for the same view and
// event name arrives before that turn.
package com.facebook.react.uimanager.events;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher {

    private final ReactContext mReactContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Event> mQueue = new ArrayList<>();
    private final Runnable mDispatchQueue = new Runnable() {
        @Override
        public void run() {
            List<Event> batch;
            synchronized (mQueue) {
                batch = new ArrayList<>(mQueue);
                mQueue.clear();
            }
            for (Event event : batch) {
                event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
            }
        }
    };

    public EventDispatcher(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        synchronized (mQueue) {
            // Matches only on view tag and name, and the newer event goes to the end; React Native
            // also compares the coalescing key and keeps the older event's place.
            for (Iterator<Event> queued = mQueue.iterator(); event.canCoalesce() && queued.hasNext(); ) {
                Event older = queued.next();
                if (older.canCoalesce() && older.getViewTag() == event.getViewTag()
                        && older.getEventName().equals(event.getEventName())) {
                    queued.remove();
                }
            }
            mQueue.add(event);
            if (mQueue.size() == 1) {
                mHandler.post(mDispatchQueue);
            }
        }
    }
}
