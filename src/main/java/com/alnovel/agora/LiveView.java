/*
 * Hosts a streaming video player inside a React Native view and reports its state to JS as
 * LiveEvent instances tagged with this view's id. init builds the player, hooks its error and
 * prepared listeners and builds a progress task. setUrl, reFresh, pause and release then drive
 * playback as the manager calls them. reFresh starts position reports once per second on the
 * Handler created with the view, and both pause and release cancel them.
 */
package com.alnovel.agora;

import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.upyun.upplayer.widget.UpVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveView extends FrameLayout {

	private UpVideoView liveView;
	private EventDispatcher mEventDispatcher;
	private Handler mProgressUpdateHandler = new Handler();
	private Runnable mProgressUpdateRunnable;
	private String url;

	public LiveView(ThemedReactContext context) {
		super(context);
		init(context);
	}

	public void init(ThemedReactContext context) {
		// Reads the context through getContext rather than the parameter, and both refer to the
		// ThemedReactContext passed to super.
		mEventDispatcher = ((ThemedReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();

		liveView = new UpVideoView(context);

		liveView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// getId() is read when the callback fires rather than at init, so the event
				// carries whatever id the view has by then.
				LiveEvent event = new LiveEvent(getId(), LiveEvent.EVENT_ERROR);
				event.setErr(true);
				mEventDispatcher.dispatchEvent(event);
				// Returning true tells the player the error was handled.
				return true;
			}
		});

		liveView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				LiveEvent event = new LiveEvent(getId(), LiveEvent.EVENT_PREPARED);
				event.setPrepared(true);
				mEventDispatcher.dispatchEvent(event);
			}
		});

		// Once posted, it reposts itself every 1000 ms until pause() or release() removes it.
		mProgressUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				LiveEvent event = new LiveEvent(getId(), LiveEvent.EVENT_CURRENT_TIME);
				// The player's current position is forwarded unchanged and stored as a double.
				event.setCurrentTime(liveView.getCurrentPosition());
				mEventDispatcher.dispatchEvent(event);
				mProgressUpdateHandler.postDelayed(mProgressUpdateRunnable, 1000);
			}
		};

		addView(liveView);
	}

	public void setUrl(String url) {
		liveView.setVideoPath(url);
	}

	public void pause() {
		Log.e("TAG", liveView.isPlaying() + " : pause");
		// The progress task is cancelled even when the player is not playing, so no current_time
		// events follow a pause.
		mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
		if (liveView.isPlaying()) {
			// Playback is stopped rather than paused, and reFresh later calls resume and then
			// start to bring it back.
			liveView.stopPlayback();
			LiveEvent event = new LiveEvent(getId(), LiveEvent.EVENT_PLAY_STATE);
			event.setPlaying(false);
			mEventDispatcher.dispatchEvent(event);
		}
	}

	public void release() {
		liveView.release(true);
		mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
	}

	/**
	 * Runs when the pause prop is false, and it emits playing=true right after start without
	 * waiting for the player to report anything.
	 */
	public void reFresh() {
		Log.e("TAG", liveView.isPlaying() + " : reFresh");
		liveView.resume();
		liveView.start();
		LiveEvent event = new LiveEvent(getId(), LiveEvent.EVENT_PLAY_STATE);
		event.setPlaying(true);
		mEventDispatcher.dispatchEvent(event);
		// Starts the once-per-second current_time events, replacing any copy already posted.
		mProgressUpdateHandler.removeCallbacks(mProgressUpdateRunnable);
		mProgressUpdateHandler.post(mProgressUpdateRunnable);
	}

}
