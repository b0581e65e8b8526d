// Stand-in for the Google Mobile Ads SDK (see README): base type of native ads.
// Only the nested Image type the app uses; no native ad is ever created.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
