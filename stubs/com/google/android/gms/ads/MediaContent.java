// Stand-in for the Google Mobile Ads SDK (see README): the media of a native ad.
// No members; no native ad is ever loaded.
package com.google.android.gms.ads;

public interface MediaContent {
}
