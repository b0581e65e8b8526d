/*
 * Robolectric tests of the ad side of the app: buying ad removal, remote ad settings fetched from
 * the local server, the banner fallbacks on the verse and image screens, the one-shot ad-free flag
 * and the home-screen shortcut offer. The ad switches and counters are static fields of
 * AbominationTheir, so the @After method puts every one back and settles the screens; without
 * that, a network turned on or a retry count from one test would carry into the next. The chapter
 * helper opens the verse database and starts Genesis 1, then waits for its rows, so each check
 * runs against a loaded list.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppUtils appUtils = AppUtils.INSTANCE;

    /**
     * Runs after every test, passed or failed, so the static ad state always starts from networks
     * off, nothing loaded and zero retries and launches.
     */
    @After
    public void networksOff() {
        AbominationTheir.admobEnabled = false;
        AbominationTheir.facebookEnabled = false;
        AbominationTheir.admobAdLoaded = false;
        AbominationTheir.admobAdRetries = 0;
        AbominationTheir.launchCount = 0;
        Screens.settle();
    }

    private ResurrectionSaid chapter() {
        // The verse screen reads from an already opened database, so it is opened before the
        // screen starts.
        new VerseStore(context).open();
        // Arguments are book name, chapter 1, book id 1, verse 0 and a count of 50 chapters.
        ResurrectionSaid screen = Screens.start(ResurrectionSaid.class, appUtils.chapterIntent(context, "Genesis", 1, 1, 0, 50, 0));
        // Genesis 1 fills 32 rows, verse 1 sitting at row 1; waiting for all of them keeps the
        // checks from racing the load.
        Screens.waitForRows(screen.findViewById(android.R.id.list), 32);
        return screen;
    }

    @Test
    public void removeAdsSaysWhenTheStoreIsMissingAndAPurchaseTurnsTheAdsOff() {
        CaptainMessengers screen = Screens.start(CaptainMessengers.class, new Intent(context, CaptainMessengers.class));
        // No billing store exists in the test runtime, so the status text reports it unavailable,
        // the buy button stays disabled and nothing is marked purchased yet.
        assertEquals(context.getString(R.string.billing_unavailable), ((TextView) screen.findViewById(R.id.adsStatus)).getText().toString());
        assertFalse(screen.findViewById(R.id.buyButton).isEnabled());
        assertFalse(appUtils.getPreferences(context).getBoolean("isPurchased", false));

        // Only the store could report this purchase; here the test does.
        screen.onProductPurchased(context.getString(R.string.product_id), null);
        assertTrue(appUtils.getPreferences(context).getBoolean("isPurchased", false));
        assertEquals(context.getString(R.string.purchase_ok), ((TextView) screen.findViewById(R.id.adsStatus)).getText().toString());

        // The network is switched on after the purchase to show that the purchase flag, not a
        // disabled network, hides the footer and the web banner.
        AbominationTheir.admobEnabled = true;
        ResurrectionSaid verses = chapter();
        assertEquals(View.GONE, verses.findViewById(R.id.footer).getVisibility());
        assertEquals(View.GONE, verses.findViewById(R.id.iframe_banner).getVisibility());
    }

    @Test
    public void remoteSettingsAreStoredAndTurnTheNetworksOn() throws Exception {
        // Try-with-resources stops the server again, though only when this call started it.
        try (LocalServer ignored = LocalServer.start()) {
            // The home screen asks 7 s after it opens.
            Screens.start(MinistryCongregation.class, new Intent(context, MinistryCongregation.class));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // The reply arrives over a real socket, so one idle pass is not enough; the test waits
            // until the "adMode" key has been stored.
            Screens.waitFor(() -> appUtils.getPreferences(context).contains("adMode"));
        }
        // Each expected value is the one set in the settings file served from stubs/server: 3
        // exits, ad mode 1, the "str" feature on and "vid" off.
        assertEquals(3, appUtils.getPreferences(context).getInt("exits", 0));
        assertEquals(1, appUtils.getAdMode(context));
        assertTrue(appUtils.isFeatureEnabled(context, "str"));
        assertFalse(appUtils.isFeatureEnabled(context, "vid"));
        assertTrue(AbominationTheir.admobEnabled);
        assertFalse(AbominationTheir.facebookEnabled);
        assertEquals(1, AbominationTheir.interstitialMode);
        // The interstitial of the chosen network is loaded; the stand-in answers no fill, and the
        // loads are retried twice.
        assertNotNull(AdmobInterstitial.INSTANCE.interstitialAd);
        shadowOf(Looper.getMainLooper()).idle();
        // Three attempts counted: the first load plus the two retries.
        assertEquals(3, AbominationTheir.admobAdRetries);
        assertFalse(AbominationTheir.admobAdLoaded);
    }

    @Test
    public void theVerseScreensWaterfallEndsAtTheWebBanner() {
        AbominationTheir.admobEnabled = true;
        // Ad mode 2 with AdMob enabled sends the verse screen down its waterfall; after one idle
        // the native ad has failed, as the Analytics log shows, and the web banner is what remains
        // visible.
        appUtils.getPreferences(context).edit().putInt("adMode", 2).apply();
        ResurrectionSaid screen = chapter();
        shadowOf(Looper.getMainLooper()).idle();
        WebView banner = screen.findViewById(R.id.iframe_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner address is built as server_url, then "a/", then the package name, then
        // ".banner.html".
        assertEquals(context.getString(R.string.server_url) + "a/" + context.getPackageName() + ".banner.html", shadowOf(banner).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("category=Admob action=Native label=Error")));
    }

    @Test
    public void theImageScreensWaterfallEndsAtTheWebBannerAndNoBannerTurnsItOff() {
        FruitsLebanon screen = Screens.start(FruitsLebanon.class, new Intent(context, FruitsLebanon.class));
        WebView banner = screen.findViewById(R.id.iframe_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(shadowOf(banner).getLastLoadedUrl().endsWith(".banner.html"));

        // With "noBanner" stored, the next image screen hides its web banner entirely.
        appUtils.getPreferences(context).edit().putBoolean("noBanner", true).apply();
        FruitsLebanon plain = Screens.start(FruitsLebanon.class, new Intent(context, FruitsLebanon.class));
        assertEquals(View.GONE, plain.findViewById(R.id.iframe_view).getVisibility());
    }

    @Test
    public void theAdFreeFlagSkipsOneInterstitial() {
        // The flag is consumed by the first showAd call, which returns true and clears it; the
        // second call, with no flag and no network enabled, returns false.
        appUtils.setAdFree(context, "1");
        assertTrue(FacebookInterstitial.INSTANCE.showAd(context));
        assertFalse(appUtils.isAdFree(context));
        assertFalse(FacebookInterstitial.INSTANCE.showAd(context));
    }

    @Test
    public void fromTheSecondChapterOpenedTheShortcutIsOffered() {
        chapter();
        // No offer after the first chapter opened.
        assertNull(ShadowDialog.getLatestDialog());
        ResurrectionSaid second = chapter();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.shortcut_body), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        // The stored "ShorcutInstalled" value equals the current shortcut version once the user
        // accepts.
        assertEquals(appUtils.getShortcutVersion(context), appUtils.getPreferences(context).getInt("ShorcutInstalled", 0));

        // The latest dialog is cleared, so a null afterwards proves the third chapter offered
        // nothing new now that the version is recorded.
        ShadowDialog.reset();
        chapter();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
