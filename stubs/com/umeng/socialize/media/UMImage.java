// Stand-in for UMeng's UMImage: an image to share, by local file or by URL.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, File file) {
        mUrl = file.getAbsolutePath();
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
