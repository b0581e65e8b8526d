/*
 * Keeps one shared AdMob interstitial and shows it on request unless the app is in ad-free mode.
 * loadAd builds a fresh ad, requests it with the last known location when there is one, and
 * installs a listener. The listener writes load success or failure into AbominationTheir's shared
 * fields, retries failed loads, and loads the next ad unit after each close. showAd reads those
 * fields, so nothing is shown until loadAd has run and a load has succeeded.
 */
package american.king.james.version;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public enum AdmobInterstitial {
    INSTANCE;

    /**
     * Result of the latest showAd call; it is set true as soon as the shared loaded flag allows a
     * show, before show() is tried.
     */
    private boolean adShown;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Null until the first loadAd call, then replaced by a new object on every call, including
     * retries and the reload after a close.
     */
    public InterstitialAd interstitialAd;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    private void loadAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        // lastLocation is filled when IntroSliderFragment receives a location result; until then
        // requests go out without a location.
        if(AbominationTheir.lastLocation != null){
            builder.setLocation(AbominationTheir.lastLocation);
        }
        interstitialAd.loadAd(builder.build());
    }

    /**
     * Synchronized so that concurrent callers update adShown one at a time. The result is adShown,
     * which each call resets, so the ad-free branch returns false.
     */
    public synchronized boolean showAd(Context context){
        adShown = false;
        if(appUtils.isAdFree(context)){
            appUtils.setAdFree(context, "");
        } else {
            if ((interstitialAd != null) && (AbominationTheir.admobAdLoaded)) {
                adShown = true;
                // Mode 1 calls show() without asking isLoaded; any other mode shows only when
                // isLoaded is true, yet adShown stays true in both cases.
                if(AbominationTheir.interstitialMode == 1){
                    interstitialAd.show();
                } else {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }
        return adShown;
    }

    public void loadAd(final String adUnitId, final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        loadAdRequest();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                analytics.trackEvent(context, "Admob", "Interstitial",
                        "Closed" );
                // The next load uses the admob_inter_next resource, not the adUnitId first passed
                // in, so every ad after the first close uses that unit.
                loadAd(context.getResources().getString(R.string.admob_inter_next),
                        context);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AbominationTheir.admobAdLoaded = false;
                // The counter is shared and never reset here; starting from 0, failures cause at
                // most two reloads, each with the same adUnitId.
                if(++AbominationTheir.admobAdRetries < 3) {
                    loadAd(adUnitId, context);
                }
                analytics.trackEvent(context, "Admob", "Interstitial",
                        "Failed: " + loadAdError.toString());
            }

            @Override
            public void onAdLoaded() {
                AbominationTheir.admobAdLoaded = true;
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                analytics.trackEvent(context, "Admob", "Interstitial",
                        "Click");
            }
        });
    }
}
