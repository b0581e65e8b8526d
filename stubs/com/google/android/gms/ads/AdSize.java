// Stand-in for the Google Mobile Ads SDK (see README): a banner size in dp.
// The adaptive size is the given width with a fixed height (50 below 400 dp, else 90).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width < 400 ? 50 : 90);
    }
}
