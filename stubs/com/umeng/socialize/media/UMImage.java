// Stand-in for Umeng share's UMImage (share service, not rebuilt): an image to share, by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * The context and resource id are ignored here, unlike Umeng's UMImage, which keeps that image
     * for the share.
     */
    public UMImage(Context context, int resId) {
    }
}
