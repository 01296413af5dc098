// Stand-in for UMeng's ShareAction: gathers a share's media, text and platform, then hands it to
// UMShareAPI, which starts the platform's client.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;
    private final Bundle mRequest = new Bundle();
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        mRequest.putString("image", image.toUrl());
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mRequest.putString("url", web.toUrl());
        mRequest.putString("title", web.getTitle());
        mRequest.putString("description", web.getDescription());
        mRequest.putString("thumb", web.getThumbImage().toUrl());
        return this;
    }

    public ShareAction withText(String text) {
        mRequest.putString("text", text);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mPlatform == null) {
            mListener.onError(null, new IllegalStateException("no platform to share to"));
            return;
        }
        UMShareAPI.get(mActivity).share(mActivity, mPlatform, mRequest, mListener);
    }
}
