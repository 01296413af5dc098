// Stand-in for UpYun's UpVideoView, a video renderer. setVideoPath prepares a source it can open
// (an existing local file, or an http, https or rtmp URL) and reports OnPrepared, anything else
// OnError; start and resume play; getCurrentPosition counts the milliseconds played on the main
// looper's clock. Nothing is decoded or drawn.
package com.upyun.upplayer.widget;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UpVideoView extends FrameLayout {

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mPlayedMs;
    private long mStartedAt;

    public UpVideoView(Context context) {
        super(context);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoPath(String path) {
        release(true);
        mPlayedMs = 0;
        if (path.matches("(?i)(https?|rtmp)://.+") || new File(path).exists()) {
            mPrepared = true;
            if (mOnPreparedListener != null) {
                // This is called at once with a null player. The real view prepares asynchronously
                // and passes its IMediaPlayer.
                mOnPreparedListener.onPrepared(null);
            }
        } else if (mOnErrorListener != null) {
            // This reports a null player and a fixed code, where the real view gives the player's
            // own.
            mOnErrorListener.onError(null, 1, 0);
        }
    }

    public void start() {
        if (mPrepared && !mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        start();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        return mPlayedMs + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
    }

    public void stopPlayback() {
        mPlayedMs = getCurrentPosition();
        mPlaying = false;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        mPrepared = false;
    }
}
