/*
 * React Native event that carries one player notification from a native view to JS: a kind string
 * plus play, prepared, error and position fields. Callers create it with a view tag and a kind,
 * set only the fields that matter for that kind, and pass it to the event dispatcher. The
 * dispatcher later calls dispatch, which serializes every field into one map.
 */
package com.alnovel.agora;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LiveEvent extends Event<LiveEvent> {

	public static final String EVENT_CURRENT_TIME = "current_time";
	public static final String EVENT_PLAY_STATE = "playState";
	public static final String EVENT_PREPARED = "prepared";
	public static final String EVENT_ERROR = "error";

	/**
	 * Holds one of the EVENT_ constants, and the payload's event entry carries it to JS.
	 */
	private String event;
	private boolean isPlaying;
	private boolean isPrepared;
	private boolean isError;
	private double currentTime;

	/**
	 * JS handlers registered for this name receive every kind, so they branch on the payload's
	 * event entry.
	 */
	private static final String EVENT_NAME = "topChange";

	public LiveEvent(int viewId, String event) {
		super(viewId);
		this.event = event;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	public void setErr(boolean err) {
		isError = err;
	}

	public void setPrepared(boolean prepared) {
		isPrepared = prepared;
	}

	public void setCurrentTime(double currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Sharing one name, a queued play-state or prepared event would otherwise be replaced by the
	 * next event of any type before JS sees it.
	 */
	@Override
	public boolean canCoalesce() {
		return false;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	/**
	 * All five fields are written whatever the kind, so a current_time event also reports
	 * isPlaying, isPrepared and isError as false, their unset defaults.
	 */
	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		eventData.putString("event", event);
		eventData.putBoolean("isPlaying", isPlaying);
		eventData.putBoolean("isPrepared", isPrepared);
		eventData.putBoolean("isError", isError);
		eventData.putDouble("currentTime", currentTime);
		return eventData;
	}
}
