/*
 * Shows a Facebook Audience Network interstitial on request unless ad-free mode is on, and keeps
 * one loading in the background. loadAd builds the ad from the fb_inter placement resource and
 * attaches a listener that retries failed loads through AbominationTheir's shared counter and
 * reloads after each dismissal. showAd returns true both when ad-free mode was on and when show()
 * reports success.
 */
package american.king.james.version;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * A single shared holder for the Facebook interstitial. Each loadAd call destroys and replaces the
 * ad object.
 */
public enum FacebookInterstitial {
    INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    public InterstitialAd interstitialAd;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    public boolean showAd(Context context){
        boolean isShow = false;
        if(appUtils.isAdFree(context)){
            appUtils.setAdFree(context, "");
            // Ad-free mode counts as shown here, while AdmobInterstitial returns false in the same
            // case.
            isShow = true;
        } else {
            if ((interstitialAd != null) && (interstitialAd.isAdLoaded())) {
                if (interstitialAd.show()) {
                    isShow = true;

                }
            }
        }
        return isShow;
    }

    public void loadAd(Context context) {
        // The old ad is destroyed before it is replaced, which includes the ad that just failed
        // when onError calls back into this method.
        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd  = new InterstitialAd(context, context.getResources().getString(R.string.fb_inter));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The retry counter is shared through AbominationTheir and is not reset here.
                // Starting from 0, errors trigger at most two reloads in total.
                if(++AbominationTheir.facebookAdRetries < 3) {
                    loadAd(context);
                }
                analytics.trackEvent(context, "Facebook Ads", "Interstitial",
                        "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.trackEvent(context, "Facebook Ads", "Interstitial",
                        "Click");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.trackEvent(context, "Facebook Ads", "Interstitial",
                        "Closed");
                // The same object is reloaded instead of going through loadAd(context), so neither
                // the retry counter nor the ad object changes.
                if(!appUtils.isAdFree(context)){
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // The listener is attached through the load config, so it is bound at load time instead of
        // by a separate setter.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }
}
