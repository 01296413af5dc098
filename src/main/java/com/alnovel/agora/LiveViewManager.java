/*
 * Exposes LiveView to React Native as RCTLiveView, maps the url and pause props onto its methods
 * and releases the player when the view is dropped.
 */
package com.alnovel.agora;

import android.text.TextUtils;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class LiveViewManager extends ViewGroupManager<LiveView> {
	public static final String REACT_CLASS = "RCTLiveView";

	@Override
	public String getName() {
		return REACT_CLASS;
	}

	@Override
	protected LiveView createViewInstance(ThemedReactContext reactContext) {
		return new LiveView(reactContext);
	}

	@Override
	public void onDropViewInstance(LiveView view) {
		super.onDropViewInstance(view);
		view.release();
	}

	@ReactProp(name = "url")
	public void setUrl(LiveView view, String url) {
		// A null or empty url is ignored, so the current source stays.
		if (!TextUtils.isEmpty(url))
			view.setUrl(url);
	}

	@ReactProp(name = "pause")
	public void setPause(LiveView view, boolean pause) {
		// false calls reFresh, so each time the prop is set to false, playback and the progress
		// reports restart.
		if (pause)
			view.pause();
		else
			view.reFresh();
	}

	@Override
	public void addView(LiveView parent, View child, int index) {
		// The index is ignored and each child is appended at the end.
		parent.addView(child);
	}
}
