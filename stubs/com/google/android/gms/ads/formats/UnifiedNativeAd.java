// Stand-in for the Google Mobile Ads SDK (see README): a loaded native ad.
// Abstract, with no implementation: the stand-in never loads one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract MediaContent getMediaContent();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
