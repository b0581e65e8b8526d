/*
 * Shows one chapter of verses as a list and lets the reader mark, share, copy, favourite, annotate
 * and listen to verses, and move between chapters. onCreate reads the book, chapter, verse and
 * chapter-count extras, builds the list with a header row and a cursor adapter, and starts loader
 * 112; onLoadFinished hands that loader's cursor to the adapter, and every change to a mark or
 * favourite restarts the loader so the rows redraw. Ads pass back and forth between AdMob and the
 * Facebook SDK, and each failure raises adFailures until a WebView banner takes over. A speech
 * engine is built in onResume and released by stopTts in onPause, onStop, onDestroy and on back.
 * Display toggles are saved in preferences and take effect by recreating the activity, and the
 * colour picker hands the chosen verse to xvesselsProve through preferences.
 */
package american.king.james.version;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Clase que despliega los versículos
 */
public class ResurrectionSaid extends BaseActivity implements SearchView.OnQueryTextListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Same object as context, kept with its AppCompatActivity type so that inner listeners can
     * pass it to LoaderManager.getInstance when they restart loader 112.
     */
    private AppCompatActivity activity;
    private final FontSizeDialog fontDialog = new FontSizeDialog(this);
    private final ChapterListDialog chapterDialog = new ChapterListDialog(this);
    private final NoteDialog noteDialog = new NoteDialog(this);
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils utils = AppUtils.INSTANCE;
    /**
     * Opened in onCreate and closed in onDestroy. It supplies book names, chapter counts, headers,
     * comments, footnotes, marks and favourites, and every lookup made while binding a row goes
     * through it.
     */
    private VerseStore bibleDb;
    private VerseCursorAdapter adapter;
    private RelativeLayout loadingLayout;
    private LinearLayout adLayout;
    private LinearLayout topMenu;
    private UnifiedNativeAdView admobNativeView;
    private com.facebook.ads.NativeAdLayout fbAdContainer;
    private NativeBannerAd fbBannerAd;
    private AdView admobBanner;
    private ListView verseList;
    private ImageView numbersButton;
    private ImageView commentsButton;
    private ImageView soundButton;
    private ImageView notesButton;
    private SharedPreferences prefs;
    private TextToSpeech tts;
    private TextView titleView;
    private MediaView adMedia;
    /**
     * One-based book number from the "Book" extra. navigateChapter steps it by one and treats 0
     * and any value above bookTotal as out of range.
     */
    private Integer bookId;
    private Integer chapterNumber;
    /**
     * The "Ver" extra, or 0 when the extra is absent. On the first load it selects the row to
     * scroll to, and when the screen is opened from the daily verse it marks which row gets the
     * daily highlight.
     */
    private Integer verseNumber;
    /**
     * Chapter count of the current book. When chapterNumber equals it, "next" moves into the
     * following book instead of the next chapter.
     */
    private Integer chapterQuant;
    /**
     * The "Daily" extra, or 0 when absent. A value of 1 means the screen was opened from the daily
     * verse, which changes the highlighting, how navigation finishes this screen, and the
     * animateBackground calls.
     */
    private Integer daily;
    /**
     * Taken from bibleDb.getBookIndex(bookId). The header, comment and footnote lookups for each
     * row use this value, not bookId.
     */
    private Integer bookIndex;
    /**
     * Read from the "bookTotal" preference with a default of 0. It bounds forward navigation and
     * greys out the next button on the last chapter of the last book.
     */
    private int bookTotal;
    private WebView iframeBanner;
    private String bookName;
    private String bibleVersion;
    private String audioLang;
    private String audioVoices;
    /**
     * A value of 0 keeps the layout's default sizes. Any positive value sets each size as an
     * offset from it: 16 gives a header of 29, verse numbers of 18, passage headings of 19 and
     * comments or notes of 12.
     */
    private int fontSize;
    private int whiteColor;
    private int markColor;
    private int primaryColor;
    private int yellowColor;
    /**
     * Starts at 1. Every loader runs only while the count is at most 6, so six counted failures (1
     * becomes 7) send the next attempt to the WebView banner.
     */
    private int adFailures = 1;
    private int imageBackground;
    /**
     * Set to true only by a successful onInit. Both speak methods do nothing until it is true.
     */
    private boolean ttsReady;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * True while the search action is expanded or after a query is submitted. While it is set,
     * speech is blocked and the sound button is greyed.
     */
    private boolean searching;
    private Context context;
    private TtsProgressListener ttsListener;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * Pitch and rate are read as stored integers in onResume and divided by ten before they reach
     * the engine.
     */
    private double speechPitch;
    private double speechRate;
    private LinearLayout fbAdView;

    // Columns in the result
    private final String[] cursorColumns = {
            "_id", "numero", "texto", "mark", "bis"
    };

    // View ids in the result
    private final int[] viewIds = {
            R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis
    };


    /**
     * Escucha el progreso del texto a voz
     */
    public class TtsProgressListener extends UtteranceProgressListener {

        /**
         * Attached to each engine right after onResume builds it.
         */
        TtsProgressListener() {
            super();
        }

        /**
         * The engine calls this on its own thread, so the sound button's tint is reset to the
         * primary colour through runOnUiThread.
         */
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                public void run() {

                    soundButton.setColorFilter(
                            getResources().getColor(R.color.colorPrimary));

                }
            });

        }

        /**
         * Errors and starts need no change to the UI; the sound button keeps whatever tint it has.
         */
        public void onError(String utteranceId) {
        }

        public void onStart(String utteranceId) {
        }
    }


    /**
     * Stops and releases the engine and drops the reference, so the null checks in the speak
     * methods skip speaking until onResume builds a new engine. The null checks make repeated
     * calls harmless, for example onPause followed by onStop.
     */
    private void stopTts() {
        // Turn off tts when not needed
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (ttsListener != null) {
            ttsListener = null;
        }

    }

    /**
     * Cuenta los fallos al cargar anuncios
     */
    private void countAdFailure() {
        // Every ad error path calls this before passing to the other network. The ceiling of 6 is
        // checked at the top of every loader, and that check is what ends the back-and-forth
        // between the networks.
        adFailures += 1;
    }

    // Populate ad
    private void populateNativeAd(UnifiedNativeAd nativeAd,
                                  UnifiedNativeAdView adView) {
        // Set the media view.
        adMedia = adView.findViewById(R.id.admobnativead_media);
        // Binds the assets of a loaded AdMob unified native ad into the inflated view. Each asset
        // view is registered on the ad view first, and setNativeAd comes last so the SDK sees the
        // views fully filled.
        adView.setMediaView(adMedia);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Falls back to the first image when there is no icon
        if (nativeAd.getIcon() == null) {
            // When the ad has no icon, its first image goes into the icon slot instead. With no
            // images either, the icon view keeps whatever the layout inflated.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                NativeAd.Image image = images.get(0);
                ImageView img = (ImageView) adView.getIconView();
                img.setImageDrawable(image.getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        // A missing body or call to action is hidden with INVISIBLE rather than GONE, so the view
        // keeps its space and the layout of the ad does not shift.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Must run after every asset view has been set and filled, because this call links the ad
        // to those views for impressions and clicks.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Admob banners
     */
    private void loadAdmobBanner() {

        // Adds an adaptive AdMob banner to adLayout. On failure the banner is removed, the failure
        // is counted, and control passes to the Facebook native ad, which can fall back to AdMob
        // again. Once more than six failures are counted, this goes straight to the WebView
        // banner.
        if(adFailures<=6) {

            if (AbominationTheir.admobEnabled && adLayout != null) {

                // Built with the application context and added to the layout before loading, so it
                // holds its place while the request runs.
                admobBanner = new AdView(context.getApplicationContext());
                admobBanner.setAdSize(getBannerAdSize());// Anuncio adaptativo
                admobBanner.setAdUnitId(getString(R.string.admob_banner));

                adLayout.setGravity(Gravity.CENTER);

                AdRequest.Builder adRequest = new AdRequest.Builder();

                // A last known location from the shared class is added to the request only when
                // one exists; otherwise the request goes without it.
                if (AbominationTheir.lastLocation != null)
                    adRequest.setLocation(AbominationTheir.lastLocation);

                adLayout.addView(admobBanner);

                admobBanner.loadAd(adRequest.build());

                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {

                        // Removing the failed banner leaves adLayout free for whichever ad the
                        // chain tries next.
                        adLayout.removeView(admobBanner);
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + errorCode.toString());
                        countAdFailure();
                        loadFacebookNative();

                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }
                });

            } else {
                // With AdMob disabled or no ad layout, this goes to the Facebook ad without
                // counting a failure. loadFacebookNative counts one itself if it cannot serve
                // either, so the count still rises.
                loadFacebookNative();

            }
        }else{
            loadIframeBanner();
        }

    }

    /**
     * Carga el iframe
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadIframeBanner() {

        // Shows an HTML banner only when the device is online and the layout contains
        // iframe_banner; otherwise nothing is shown and the ad chain ends quietly. The page
        // address is server_url + "a/" + package name + ".banner.html", so a package p.q loads
        // ".../a/p.q.banner.html".
        if(utils.isOnline(this)) {
            iframeBanner = findViewById(R.id.iframe_banner);

            if (iframeBanner != null) {

                iframeBanner.setVisibility(View.VISIBLE);

                // KitKat and newer get a hardware layer; older versions render the WebView in
                // software.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    iframeBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    iframeBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = iframeBanner.getSettings();
                // Third-party cookies can only be set per WebView from Lollipop on, so older
                // versions skip this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(iframeBanner, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                iframeBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Links with the http, https or market scheme are handed to utils.openUrl,
                        // and returning true keeps the banner from following them. Any other
                        // scheme, or a null url, returns false and loads inside the banner itself.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {

                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                // Loading starts only after the settings and the client are in place, so the first
                // page already runs with script enabled and its links are routed.
                iframeBanner.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }

    }

    /**
     * Admob native
     *
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {

        // Over the failure ceiling this goes to the WebView banner, just as the other two loaders
        // do.
        if(adFailures<=6) {

            // With AdMob off or no ad layout, the failure is counted and the Facebook ad is tried.
            if (!AbominationTheir.admobEnabled || adLayout == null) {
                countAdFailure();
                loadFacebookNative();

            } else {

                // Any native mode other than 1 uses the AdMob banner format instead of a native
                // ad.
                if (utils.getAdmobNativeMode(context) != 1) {

                    loadAdmobBanner();

                } else {

                    AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native));

                    builder.forUnifiedNativeAd(
                            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                // OnUnifiedNativeAdLoadedListener implementation.
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated without a parent; it takes its layout parameters
                                    // when it is added to adLayout.
                                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                            .inflate(R.layout.counsellors_confess, null);

                                    // Kept in the field so that a later failure can remove it from
                                    // the layout and onDestroy can destroy it.
                                    admobNativeView = adView;

                                    populateNativeAd(unifiedNativeAd, adView);

                                    adLayout.addView(admobNativeView);

                                }

                            });

                    builder.withAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure, any native view in adLayout is removed, the failure is
                            // counted, and the banner format is tried next. loadAdmobBanner then
                            // passes further failures to the Facebook ad.
                            adLayout.removeView(admobNativeView);
                            analytics.trackEvent(context, "Admob", "Native", "Error: " + adError.toString());

                            countAdFailure();

                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.trackEvent(context, "Admob", "Native", "Closed");
                        }

                    }).withNativeAdOptions(new NativeAdOptions.Builder().
                            setImageOrientation(
                                    NativeAdOptions.ORIENTATION_PORTRAIT).
                            build());

                    // The unified listener and the failure listener are both registered on the
                    // builder before build, so either outcome reaches this activity.
                    AdLoader adLoader = builder.build();

                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    if (AbominationTheir.lastLocation != null)
                        adRequest.setLocation(AbominationTheir.lastLocation);

                    adLoader.loadAd(adRequest.build());
                }
            }
        }else{
            loadIframeBanner();
        }
    }

    /**
     * Width in dp is the display width in pixels divided by density, truncated toward zero. For
     * example, 1080 px at density 2.625 gives 411.43, stored as 411. The SDK turns that into an
     * anchored adaptive size for the current orientation.
     */
    private AdSize getBannerAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Facebook native
     */
    private void loadFacebookNative() {
        // Runs only while the failure count is at most 6. It needs the Facebook app installed (as
        // utils.isFacebookInstalled reports), the Facebook flag of the shared class enabled, and
        // an ad layout; lacking any of these, the failure is counted and AdMob native is tried.
        if(adFailures<=6) {

            if (!utils.isFacebookInstalled(this) || !AbominationTheir.facebookEnabled || adLayout == null) {
                countAdFailure();
                loadAdmobNative();
            } else {


                // Built with the application context. The field also lets onAdLoaded check that
                // the ad still exists and lets onDestroy release it.
                fbBannerAd = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));

                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

                        // On error, the view of an earlier Facebook ad is removed, the failure is
                        // counted, and AdMob native is tried.
                        adLayout.removeView(fbAdView);

                        countAdFailure();

                        loadAdmobNative();

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // A missing ad object at load time is tracked as an error and handed to
                        // AdMob native.
                        if (fbBannerAd == null) {
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(fbAdView);
                            loadAdmobNative();

                        } else {
                            // Unregister last ad
                            fbBannerAd.unregisterView();

                            // The container is made visible only once an ad has actually loaded.
                            fbAdContainer = findViewById(R.id.native_banner_ad_container);
                            fbAdContainer.setVisibility(View.VISIBLE);

                            LayoutInflater inflater = LayoutInflater.from(ResurrectionSaid.this);
                            // Inflate the Ad view.
                            fbAdView = (LinearLayout) inflater.inflate(R.layout.commanded_saying, fbAdContainer, false);

                            // The ad row is added and bound only when both the inflated row and
                            // its container exist.
                            if (fbAdView != null && fbAdContainer != null) {
                                // Add the Ad view into the ad container.
                                fbAdContainer.addView(fbAdView);

                                // Adding the Ad Choices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);

                                // The options icon is tied to both the ad and its container.
                                AdOptionsView adOptionsView = new AdOptionsView(ResurrectionSaid.this, fbBannerAd, fbAdContainer);

                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));

                                adOptionsView.setSingleIcon(true);

                                adOptionsView.setIconSizeDp(14);

                                // Clearing the container first keeps a single options icon when
                                // several ads load in turn.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Create native UI using the ad metadata.
                                com.facebook.ads.MediaView nativeAdIcon = fbAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);


                                // Setting the Text
                                nativeAdTitle.setText(fbBannerAd.getAdvertiserName());

                                nativeAdBody.setText(fbBannerAd.getAdBodyText());

                                nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());

                                // Register the icon, texts and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                // Icon, title, body and call-to-action button all accept clicks.
                                // The icon view doubles as the media view passed to
                                // registerViewForInteraction.
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Registration comes after all texts are set, and the earlier
                                // unregisterView call frees views left from a previous ad.
                                fbBannerAd.registerViewForInteraction(
                                        fbAdView,
                                        nativeAdIcon,
                                        clickableViews);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };

                // Request an ad
                fbBannerAd.loadAd(
                        fbBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            }
        }else{
            // Over the failure ceiling, the WebView banner takes the place of further network
            // attempts.
            loadIframeBanner();
        }
    }

    /**
     * Acción al clickar el icono de la app en el ActionBar
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Routing the up arrow through onBackPressed gives it the same speech stop and slide-back
        // animation as the back key.
        onBackPressed();
        return true;
    }


    /**
     * Flips the stored showNumbers flag and calls recreate, so onCreate and the row binding read
     * the new value. The tint change here applies only on the branch that turns numbers off.
     */
    public void toggleNumbers() {
        final boolean show;

        if (showNumbers) {
            show = false;
            numbersButton.setColorFilter(
                    getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }

        prefs.edit().putBoolean("showNumbers", show).apply();
        this.recreate();
    }

    /**
     * Works as a toggle. If the engine is speaking, it stops and the sound button goes back to the
     * primary tint. Otherwise it queues the reference (book name, chapter, verse number), one
     * second of silence, then the verse text, for example "John 3 16", a pause, and the text.
     */
    public void speakVerse(String mTexto, String mNumero) {

        // A low-volume warning is shown, but speaking continues anyway.
        if (utils.isVolumeLow(context)) {
            utils.showSnackbar(
                    context,
                    findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        }

        // Does nothing before the engine reports a successful init or while a search is active.
        if (ttsReady && !searching) {
            // Only the verse text is spoken with the utterance id "id"; the reference and the
            // silence are queued with no parameters.
            HashMap<String, String> ttsParams = new HashMap();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                    "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(
                        getResources().getColor(R.color.colorPrimary));
            } else if (tts != null) {

                tts.speak(bookName + " " + chapterNumber + " " + mNumero, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(mTexto, TextToSpeech.QUEUE_ADD, ttsParams);
                soundButton.setColorFilter(
                        getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Same pattern as toggleNumbers, applied to the "showComments" preference.
     */
    public void toggleComments() {
        final boolean show;

        if (showComments) {
            show = false;
            commentsButton.setColorFilter(
                    getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }

        prefs.edit().putBoolean("showComments", show).apply();
        this.recreate();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Hides the loading overlay added in onCreate, then hands the new cursor to the adapter.
        // The first load, while the overlay still shows, also jumps to the verse of the extra
        // "Ver" (verso en especifico): the header sits at position 0, so verse 5 is at position 5.
        boolean firstLoad = loadingLayout.getVisibility() == View.VISIBLE;
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(data);
        if (firstLoad && verseNumber != 0) verseList.setSelection(verseNumber);
    }

    /**
     * Ejecuta las instrucciones para convertir el texto en voz
     */
    public void speakChapter(Cursor mCursor) {

        // Same toggle as speakVerse, but for the whole chapter. It queues the book and chapter, a
        // one-second pause, and then the texto column of every cursor row, with 800 ms between
        // verses.
        if (analytics != null)
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);

        if (utils.isVolumeLow(context)) {
            utils.showSnackbar(
                    context,
                    findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        }

        if (ttsReady && !searching) {
            HashMap<String, String> ttsParams = new HashMap();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                    "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(
                        getResources().getColor(R.color.colorPrimary));

            } else {

                soundButton.setColorFilter(
                        getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A null or closed cursor, as before the loader has delivered, leaves only the
                // title spoken.
                if (mCursor != null && !mCursor.isClosed()) {

                    if (mCursor.moveToFirst()) {
                        do {
                            // Moving the adapter's own cursor does not disturb the list, because a
                            // cursor adapter moves it to the needed position for each row it
                            // binds.
                            String verse = mCursor.getString(mCursor.getColumnIndex("texto"));
                            tts.speak(verse, TextToSpeech.QUEUE_ADD, ttsParams);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);

                        } while (mCursor.moveToNext());
                    }

                }
            }
        }
    }

    /**
     * Same pattern as toggleNumbers, applied to the "showNotes" preference.
     */
    public void toggleNotes() {
        final boolean show;

        if (showNotes) {

            show = false;
            notesButton.setColorFilter(
                    getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }

        prefs.edit().putBoolean("showNotes", show).apply();
        this.recreate();
    }

    /**
     * Muestra el selector de colores
     */
    public void showColorPicker(String verId, int pos, int vColor, String ver_numero, String ver_texto) {

        // Saves arguments
        SharedPreferences.Editor editor = prefs.edit();
        // xvesselsProve reads these five keys back to learn which verse, list position and prior
        // colour the open sheet acts on. apply updates the in-memory values at once, so they are
        // ready when a sheet button is tapped.
        editor.putString("ver_id_color", verId);
        editor.putInt("ver_position_color", pos);
        editor.putInt("ver_prior_color", vColor);
        editor.putString("ver_number", ver_numero);
        editor.putString("ver_text", ver_texto);
        editor.apply();

        int layout;

        // Chooses layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layout = R.layout.people_fetched;
        else
            layout = R.layout.exhorted_darkness;

        // Bottomsheet view
        View view = getLayoutInflater().inflate(layout, null);

        // create new Bottomsheetdialog
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        // A new sheet is built on each call. The field holds the latest one so that xvesselsProve
        // can dismiss it after handling a tap.
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    /**
     * Navega al capitulo anterior o siguiente
     *
     * @param mLado "prev" o "next"
     */
    public void navigateChapter(String mLado) {

        // Any value other than "prev" or "next" leaves comand at -1, which matches no case, so the
        // method does nothing.
        int comand = -1;

        switch (mLado) {
            case "prev":
                comand = 0;
                break;
            case "next":
                comand = 1;
                break;
        }

        Intent intent;
        int animIn;
        int animOut;

        switch (comand) {
            case 0:
                // Speech is stopped before leaving so the current chapter does not keep playing
                // over the new one.
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                // From chapter 1, "prev" crosses into the last chapter of the previous book. For
                // example, book 5 chapter 1 becomes book 4, with both Chap and ChapQuant set to
                // book 4's chapter count. From book 1 chapter 1 it returns without doing anything.
                if (chapterNumber == 1) {
                    int newBook = bookId - 1;
                    // If it's the first book, first chapter
                    if (newBook == 0) return;

                    String newBookName = utils.formatBookName(bibleDb.getBookName(newBook), bibleVersion);
                    int newChapQuant = bibleDb.getChapterCount(newBook);

                    SharedPreferences.Editor editor = prefs.edit();
                    // The "last" plus book-name key stores the target chapter as a string,
                    // recording where reading of that book resumes.
                    editor.putString("last" + newBookName, String.valueOf(newChapQuant));
                    editor.apply();
                    animIn = R.anim.slide_in_left;
                    animOut = R.anim.slide_out_right;
                    // Starts a new instance of this same activity. ChapQuant travels with it so
                    // the next screen knows where its book ends.
                    intent = new Intent(ResurrectionSaid.this, ResurrectionSaid.class);
                    intent.putExtra("Book", newBook);
                    intent.putExtra("Chap", newChapQuant);
                    intent.putExtra("ChapQuant", newChapQuant);
                    intent.putExtra("BookName", newBookName);

                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    animIn = R.anim.slide_in_left;
                    animOut = R.anim.slide_out_right;

                    intent = new Intent(ResurrectionSaid.this, ResurrectionSaid.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterQuant);
                    intent.putExtra("BookName", bookName);
                }

                // Finish when opened from the daily verse
                if (daily != 0) {
                    // When opened from the daily verse, this screen is finished before the new one
                    // starts, so back does not return to it. Otherwise each chapter stacks on the
                    // one before.
                    finish();
                }

                startActivity(intent);
                // Going back slides in from the left; going forward, in the case below, slides in
                // from the right.
                overridePendingTransition(animIn, animOut);

                break;
            case 1:
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                // At the last chapter, "next" crosses to chapter 1 of the following book. Once the
                // new book number would pass bookTotal it returns without doing anything; for
                // example, with bookTotal 10, the last chapter of book 10 stays put.
                if (chapterNumber.equals(chapterQuant)) {

                    int newBook = bookId + 1;

                    // If it's the last book, last chapter
                    if (newBook > bookTotal) return;

                    String newBookName = utils.formatBookName(bibleDb.getBookName(newBook), bibleVersion);

                    int newChapQuant = bibleDb.getChapterCount(newBook);

                    SharedPreferences.Editor editor = prefs.edit();
                    // Chapter 1 is stored as the resume point of the new book, just as the "prev"
                    // case stores the last chapter.
                    editor.putString("last" + newBookName, String.valueOf(1));
                    editor.apply();

                    animIn = R.anim.slide_in_right;
                    animOut = R.anim.slide_out_left;

                    intent = new Intent(ResurrectionSaid.this, ResurrectionSaid.class);
                    intent.putExtra("Book", newBook);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", newChapQuant);
                    intent.putExtra("BookName", newBookName);

                } else {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    animIn = R.anim.slide_in_right;
                    animOut = R.anim.slide_out_left;

                    intent = new Intent(ResurrectionSaid.this, ResurrectionSaid.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterQuant);
                    intent.putExtra("BookName", bookName);
                }
                // Finish when opened from the daily verse
                if (daily != 0) {
                    finish();
                }

                startActivity(intent);
                overridePendingTransition(animIn, animOut);

                break;
        }


    }

    /**
     * Lógica del botón 'Atrás'
     */
    @Override
    public void onBackPressed() {

        // The slide-back animation is set and speech is released before the activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopTts();
        super.onBackPressed();
    }

    /**
     * Accion o menu especificado del menu contextual
     *
     * @param item MenuItem
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Reads the verse id, number, text and mark from the text views of the row the menu was
        // opened on, not from the cursor. All three share texts are built first, whichever item
        // was chosen.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout vista = (RelativeLayout) info.targetView;
        TextView ver_id = vista.findViewById(R.id.ver_id);
        TextView ver_numero = vista.findViewById(R.id.ver_numero);
        TextView ver_texto = vista.findViewById(R.id.ver_texto);
        TextView ver_mark = vista.findViewById(R.id.ver_mark);
        TextView ver_bis = vista.findViewById(R.id.ver_bis);


        String mark = String.valueOf(ver_mark.getText());
        String verId = String.valueOf(ver_id.getText());
        String cVerse = String.valueOf(ver_numero.getText());
        String cText = String.valueOf(ver_texto.getText());

        // The same reference and text are formatted three ways by utils.getShareText, tagged "FB",
        // "Other" and "WA", one for each share target.
        String fb_text = utils.getShareText(this.context, "FB", bookName, String.valueOf(chapterNumber), cVerse, cText);
        String share_text = utils.getShareText(this.context, "Other", bookName, String.valueOf(chapterNumber), cVerse, cText);
        String wa_text = utils.getShareText(this.context, "WA", bookName, String.valueOf(chapterNumber), cVerse, cText);

        switch (item.getItemId()) {

            case R.id.copy:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");

                // The older android.text clipboard is used, and it copies the formatted share
                // text, not just the verse.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {

                    clipboard.setText(share_text);

                    utils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.face:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Facebook");

                ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
                shareLinkContent.setQuote(fb_text);
                // Besides the quote, the link points to the app's Play Store page, with the
                // package name as a referrer term.
                shareLinkContent.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                ShareLinkContent content = shareLinkContent.build();

                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(content);
                return true;

            case R.id.whats:
                // Only runs when utils.isWhatsAppInstalled reports the app. A missing activity is
                // caught and ignored, so the item then does nothing.
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null)
                            analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, wa_text);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;

            case R.id.share:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, share_text);
                intent.setType("text/plain");
                // Goes through a chooser so the user picks the receiving app each time.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

                return true;

            case R.id.share_as_img:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Share with img");

                // Launch share activity
                Intent imgIntent = new Intent(context, FruitsLebanon.class);

                // Passes the verse, its reference, the background index from
                // utils.getBackgroundIndex and two origin tags to FruitsLebanon.
                imgIntent.putExtra("ChapQuant", chapterQuant);
                imgIntent.putExtra("v_text", cText);
                imgIntent.putExtra("b_name", bookName);
                // Parses the number text shown in the row; with numbers hidden, that text has been
                // set to "0".
                imgIntent.putExtra("v_number", Integer.parseInt(cVerse));
                imgIntent.putExtra("c_number", chapterNumber);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imageBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                // Gives each launch its own action string, built from the current time in
                // milliseconds.
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));

                startActivity(imgIntent);

                return true;

            case R.id.fav:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Favorites");

                // A true result from toggleFavorite shows fav_ok, a false one fav_ok_del. The
                // loader is then restarted so the rows reflect the change.
                if (bibleDb.toggleFavorite(verId)) {
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)),
                            "SHORT");
                } else {
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)),
                            "SHORT");
                }
                // Refresh ListView data
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);

                return true;

            case R.id.listen:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Listen");

                speakVerse(cText, cVerse);

                return true;

            case R.id.mark:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Mark");

                // Row backgrounds are always set with setBackgroundColor by the adapter, so the
                // cast to ColorDrawable holds for list rows.
                int vColor = ((ColorDrawable) vista.getBackground()).getColor();

                // A mark of "0" means the verse is unmarked, so the colour picker opens. Any other
                // mark is cleared to 0 and the row fades to white over 300 ms.
                if (mark.equals("0")) {

                    showColorPicker(verId, position, vColor, cVerse, cText);


                } else {

                    bibleDb.setMark(verId, 0);
                    utils.animateBackground(context, vista, vColor, whiteColor, 300, 0);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)),
                            "SHORT");

                }

                // Refresh ListView data
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);

                return true;

            case R.id.note:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Notes");

                // Notes are keyed by the verse's database id, not by its number within the
                // chapter.
                noteDialog.show(Integer.parseInt(verId));
                return true;

            default:
                return super.onContextItemSelected(item);

        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the ad layout and the
        // footer.
        setContentView(R.layout.should_ministered);

        // The context and activity fields point at this instance and are used by the listeners
        // created later.
        context = this;
        activity = this;

        androidx.appcompat.app.ActionBar bar = getSupportActionBar();

        utils.setupWindow(context, getWindow());

        topMenu = findViewById(R.id.menuTop);

        // Recoger layout donde se insertara la publicidad
        adLayout = findViewById(R.id.adLayout);

        utils.initActivity(this);

        imageBackground = utils.getBackgroundIndex(context);

        // Toolbar setup
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);

            // The custom title view is inflated only when an action bar exists, and titleView is
            // assigned only inside this branch.
            View actionBarView = LayoutInflater.from(ResurrectionSaid.this).inflate(R.layout.fall_havilah, null);

            // Set up your ActionBar
            titleView = actionBarView.findViewById(R.id.toolbar_title);

            bar.setCustomView(actionBarView);
            bar.setDisplayShowCustomEnabled(true);
        }

        prefs = utils.getPreferences(context);

        bibleVersion = utils.getBibleVersion(context);

        // A font size of 0 means "use the layout's sizes"; see the fontSize field.
        fontSize = prefs.getInt("fontSize", 0);

        bookTotal = prefs.getInt("bookTotal", 0);

        showComments = prefs.getBoolean("showComments", true);

        showNotes = prefs.getBoolean("showNotes", true);

        showNumbers = prefs.getBoolean("showNumbers", true);

        boolean noBan = prefs.getBoolean("noBanner", false);

        // Applied near the end of the method through setDefaultNightMode.
        int modeType = prefs.getInt("modType", androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);

        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        // Install shortcuts
        int scInstalled = prefs.getInt("ShorcutInstalled", 0);

        // Instalation dialog (For confirmation)
        AbominationTheir.launchCount++;

        // The shared launch counter rises on every creation, recreates included. From the second
        // creation on, the shortcut dialog appears when the installed shortcut version differs
        // from the current one and utils.canInstallShortcut allows it.
        if (AbominationTheir.launchCount >= 2 && scInstalled != utils.getShortcutVersion(context) && utils.canInstallShortcut(context)) {
            utils.showShortcutDialog(context, analytics);
        }

        // Records when the activity starts
        if (analytics != null)
            analytics.trackScreen(this, "Verses");

        LinearLayout adFooter = findViewById(R.id.footer);
        LinearLayout content = findViewById(R.id.contenido);

        // Alternative Ads
        if (utils.isOnline(context)) {

            // Ads are requested only when online, with no "noBanner" flag and no purchase.
            if (!noBan && !isPurchased) {

                // Mode 0 clears adLayout, hides the footer and drops the content padding, then
                // still tries the Facebook ad, which draws in its own container. Modes 1, 2 and 3
                // start with the Facebook, AdMob native and WebView ads. Any other mode loads
                // nothing.
                int adMode = utils.getAdMode(this);

                switch (adMode) {

                    case 0:
                        if (adLayout != null) {
                            adLayout.removeAllViews();
                            adFooter.setVisibility(View.GONE);
                            content.setPadding(0, 0, 0, 0);
                        }
                        loadFacebookNative();
                        break;

                    case 1:
                        loadFacebookNative();
                        break;

                    case 2:
                        loadAdmobNative();
                        break;

                    case 3:
                        loadIframeBanner();
                        break;
                }
            }
        }

        // The footer is hidden only for these two flags. Offline, the footer stays in place but no
        // ad is requested.
        if (noBan || isPurchased) {
            adFooter.setVisibility(View.GONE);
            content.setPadding(0, 0, 0, 0);
        }

        // Colours are read once here and reused for every row the adapter binds.
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);

        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modeType);

        // Si se llega desde un extra
        Bundle extras = getIntent().getExtras();
        // The list, the adapter and the database are set up only when extras are present, so this
        // screen expects to be started with at least Book, Chap, ChapQuant and BookName.
        if (extras != null) {
            // getInt returns 0 for any absent key, which is why verseNumber and daily read as 0
            // when they are not sent.
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterQuant = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");

            daily = extras.getInt("Daily");

            // Opening from the daily verse records this chapter and book as the last read position
            // and cancels notification 3010 when a notification manager is available.
            if (daily == 1) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(3010);

            }

            // Lista de versículos
            verseList = findViewById(android.R.id.list);
            // Lets the list pass typed text to the adapter's filter.
            verseList.setTextFilterEnabled(true);

            // Capa de carga mientras llega el cursor
            loadingLayout = new RelativeLayout(this);

            // A white overlay with a centered spinner covers the content until the cursor arrives;
            // onLoadFinished hides it then.
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            // An indeterminate large spinner, used both as the list's empty view and as the centre
            // of the loading overlay.
            ProgressBar lBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            lBar.setLayoutParams(params);

            lBar.setIndeterminate(true);

            verseList.setEmptyView(lBar);

            // The spinner is held to 100 by 100 pixels, centred in the overlay.
            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(100, 100);
            rlparams.addRule(RelativeLayout.CENTER_IN_PARENT);

            loadingLayout.addView(lBar, rlparams);

            ViewGroup rootContainer = findViewById(android.R.id.content);

            // The overlay is added on top of the content root, so it covers the list until
            // onLoadFinished hides it.
            rootContainer.addView(loadingLayout);

            // Prepare the loader. Either re-connect with an existing one,
            // or start a new one.
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this);

            // initLoader is called first; its cursor reaches onLoadFinished later, once the
            // adapter built below exists.
            bibleDb = new VerseStore(this);
            bibleDb.open();

            titleView.setText(bookName + " " + chapterNumber);

            bookIndex = bibleDb.getBookIndex(bookId);

            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);

            TextView header_tx = new TextView(this);
            header_tx.setText(bookName + " " + chapterNumber);
            // The header is 34 with the default font, or fontSize + 13 otherwise; for example, 20
            // gives 33.
            header_tx.setTextSize((fontSize > 0) ? fontSize + 13 : 34);
            header_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
            header_tx.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
            header_tx.setGravity(Gravity.START);

            // A freshly built LinearLayout has no layout parameters yet, so the else branch
            // normally runs. A list header needs AbsListView parameters.
            AbsListView.LayoutParams containerParams = (AbsListView.LayoutParams) container.getLayoutParams();
            if (containerParams != null) {
                containerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
                containerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                containerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }

            container.setPadding(0, utils.dpToPx(context, 10), 0, 0);
            container.setLayoutParams(containerParams);
            container.addView(header_tx);
            // Added as a header that cannot be selected; it takes list position 0, which moves
            // every verse down by one position.
            verseList.addHeaderView(container, null, false);

            header_tx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Tapping the header opens the chapter chooser for this book, just as tapping
                    // the toolbar title does.
                    chapterDialog.show(bookId, chapterQuant, bookName);

                }
            });

            // The Adapter with the cursor
            adapter = new VerseCursorAdapter(this, R.layout.taken_shall,
                    null, cursorColumns, viewIds, 0) {
                // The parent binds the five cursor columns to their views by index (column i fills
                // view i). Everything else in the row comes from those bound strings and from
                // per-verse database lookups made on every bind.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Do the superclass action
                    View view = super.getView(position, convertView, parent);

                    TextView idView = view.findViewById(R.id.ver_id);
                    TextView textoView = view.findViewById(R.id.ver_texto);
                    TextView numeroView = view.findViewById(R.id.ver_numero);
                    TextView markView = view.findViewById(R.id.ver_mark);
                    TextView bisView = view.findViewById(R.id.ver_bis);
                    TextView comView = view.findViewById(R.id.ver_com);
                    TextView notaView = view.findViewById(R.id.ver_nota);
                    TextView headerView = view.findViewById(R.id.ver_head);
                    ImageView verMenu = view.findViewById(R.id.ver_menu);
                    ImageView fbMenu = view.findViewById(R.id.share_fb);

                    // The stored text can carry HTML, which is rendered here. The raw string stays
                    // in texto for sharing.
                    String texto = String.valueOf(textoView.getText());
                    // Remove tags
                    textoView.setText(Html.fromHtml(texto));

                    verMenu.setColorFilter(
                            getResources().getColor(R.color.colorPrimary));
                    fbMenu.setColorFilter(
                            getResources().getColor(R.color.colorFB));

                    // Obtiene el marcado
                    String mark = String.valueOf(markView.getText());

                    // Subtitulo de la version
                    String bis = String.valueOf(bisView.getText());

                    // Parsed before the number may be replaced with "0" further down, so lookups
                    // and sharing use the real verse number.
                    int verse = Integer.parseInt(numeroView.getText().toString());

                    final int verseId = Integer.parseInt(idView.getText().toString());

                    // Gets verse text (To share);
                    String fb_text = utils.getShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verse), texto);

                    // Encabezado del pasaje
                    if (
                            getResources().getString(R.string.headers)
                                    .equals("1")) {

                        // Headings appear only when the headers string resource is "1" and the
                        // database has one for this book index, chapter and verse.
                        String header = bibleDb.getHeader(bookIndex, chapterNumber, verse);

                        if (header != null) {
                            headerView.setVisibility(View.VISIBLE);
                            headerView.setText(header);

                            if (fontSize > 0) {
                                headerView.setTextSize(fontSize + 3);
                            }

                        } else {
                            headerView.setVisibility(View.GONE);
                        }
                    } else {
                        headerView.setVisibility(View.GONE);
                    }

                    // Pasajes relacionados
                    if (getResources().getString(R.string.commentaries)
                            .equals("1")) {
                        // Link movement makes links in the comment HTML clickable. Comments show
                        // only when the feature is on, the user toggle is on and a comment exists.
                        comView.setMovementMethod(LinkMovement.getInstance());
                        String comentario = bibleDb.getComment(
                                bookIndex, chapterNumber, verse);

                        if (comentario != null && showComments) {
                            comView.setVisibility(View.VISIBLE);
                            comView.setText(Html.fromHtml(comentario));

                            if (fontSize > 0) {
                                comView.setTextSize(fontSize - 4);
                            }

                        } else {
                            comView.setVisibility(View.GONE);
                        }
                    } else {
                        comView.setVisibility(View.GONE);
                    }

                    // Nota al pie al pasaje
                    if (getResources().getString(R.string.notary)
                            .equals("1")) {

                        String notacion = bibleDb.getFootnote(
                                bookIndex, chapterNumber, verse);

                        if (notacion != null && showNotes) {
                            notaView.setVisibility(View.VISIBLE);

                            // Only the part before the first '|' is displayed; for example, "a|b"
                            // shows "a", and text with no '|' shows in full.
                            String[] arrNota = notacion.split("\\|");

                            notaView.setText(arrNota[0]);

                            if (fontSize > 0) {
                                notaView.setTextSize(fontSize - 4);
                            }

                        } else {
                            notaView.setVisibility(View.GONE);
                        }
                    } else {
                        notaView.setVisibility(View.GONE);
                    }

                    // A marked row is activated: its texts take their dark colours, which stay
                    // readable on the light mark tints in night mode too.
                    view.setActivated(!mark.equals("0"));

                    // The daily highlight applies only to the daily verse while it is unmarked; a
                    // user mark takes precedence.
                    if (daily == 1 && verse == verseNumber && mark.equals("0")) {

                        // The daily verse keeps the day's dark blue and white in night mode.
                        int colorSel = getResources().getColor(R.color.colorBar);
                        int colorWhite = Color.WHITE;
                        view.setBackgroundColor(colorSel);
                        textoView.setTextColor(colorWhite);
                        numeroView.setTextColor(yellowColor);
                        verMenu.setColorFilter(yellowColor);
                        fbMenu.setColorFilter(
                                getResources().getColor(R.color.colorSoft));

                    } else {
                        // A mark of "1" uses the default mark colour. Any other value is parsed as
                        // the ARGB colour itself, the same integer xvesselsProve stores through
                        // setMark. A mark of "0" gives white.
                        int markedColor = Integer.parseInt(mark);
                        markedColor = (markedColor == 1) ? markColor : markedColor;
                        view.setBackgroundColor((mark.equals("0")) ? whiteColor : markedColor);
                        textoView.setTextColor(getResources().getColorStateList(R.color.marked_text));
                        numeroView.setTextColor(getResources().getColorStateList(R.color.marked_accent));
                        verMenu.setColorFilter(primaryColor);
                        fbMenu.setColorFilter(
                                getResources().getColor(R.color.colorFB));
                    }

                    // Subtitulo
                    if (bis.equals("1")) {
                        textoView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        textoView.setTypeface(null, Typeface.NORMAL);
                    }

                    // Font size
                    if (fontSize > 0) {
                        // With fontSize 0 the layout's sizes are kept. Otherwise verse numbers are
                        // two points larger than the text.
                        numeroView.setTextSize(fontSize + 2);
                        textoView.setTextSize(fontSize);
                    }

                    // Hidden numbers keep their space but become invisible, and the row's number
                    // text turns into "0", which the click handler and the context menu then read
                    // back.
                    if(!showNumbers){
                        numeroView.setText("0");
                        numeroView.setVisibility(View.INVISIBLE);
                    }

                    // Listeners are set again on every bind because a row view may be reused for a
                    // different verse.
                    notaView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            noteDialog.show(verseId);
                        }
                    });
                    verMenu.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // The row's menu icon opens the context menu that is registered for
                            // the list.
                            openContextMenu(v);

                        }
                    });

                    fbMenu.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Share content
                            if (analytics != null)
                                analytics.trackEvent(context, "Verse", "Menu", "Facebook");

                            ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
                            // fb_text was built from this row's verse, so each row shares its own
                            // verse.
                            shareLinkContent.setQuote(fb_text);
                            shareLinkContent.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            ShareLinkContent content = shareLinkContent.build();

                            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(ResurrectionSaid.this);
                            shareDialog.show(content);

                        }
                    });


                    return view;
                }
            };



            // ImageView logoHome
            ImageView logoHome = findViewById(R.id.home);
            logoHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The home logo starts MinistryCongregation without finishing this screen.
                    final Intent intent = new Intent(ResurrectionSaid.this, MinistryCongregation.class);
                    startActivity(intent);

                }
            });

            // ImageView boton prev
            ImageView backButton = findViewById(R.id.prev);

            // ImageView boton "avanzar"
            ImageView nextButton = findViewById(R.id.next);

            // The back arrow is greyed out on chapter 1 of book 1, and the next arrow on the last
            // chapter of book bookTotal, the same limits at which navigateChapter returns.
            backButton.setColorFilter(
                    (bookId == 1 && chapterNumber.equals(1)) ?
                            getResources().getColor(R.color.colorGray) :
                            getResources().getColor(R.color.colorPrimary));

            nextButton.setColorFilter(
                    (bookId == bookTotal && chapterNumber.equals(chapterQuant)) ?
                            getResources().getColor(R.color.colorGray) :
                            getResources().getColor(R.color.colorPrimary));

            // Al clic del boton retrodecer
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    navigateChapter("prev");
                }
            });

            // Al clic del boton avanzar
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            // Boton "Sonido"
            soundButton = findViewById(R.id.sound);

            soundButton.setColorFilter(
                    getResources().getColor(R.color.colorPrimary));

            soundButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Speaks from the adapter's current cursor, which is null until the loader
                    // delivers one.
                    speakChapter(adapter.getCursor());
                }
            });

            // Boton "Comentarios"
            commentsButton = findViewById(R.id.comments);

            // When commentaries are disabled in resources, the button is hidden and never wired to
            // toggleComments.
            if (getResources().getString(R.string.commentaries)
                    .equals("0")) {

                commentsButton.setVisibility(View.GONE);
            } else {

                commentsButton.setColorFilter(
                        (showComments) ?
                                getResources().getColor(R.color.colorPrimary) :
                                getResources().getColor(R.color.colorBlack));

                commentsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            // Boton "Notas"
            notesButton = findViewById(R.id.notes);

            // Same rule for footnotes, driven by the notary resource string.
            if (getResources().getString(R.string.notary)
                    .equals("0")) {

                notesButton.setVisibility(View.GONE);
            } else {

                notesButton.setColorFilter(
                        (showNotes) ?
                                getResources().getColor(R.color.colorPrimary) :
                                getResources().getColor(R.color.colorBlack));

                notesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            // Boton "Enumerar"
            numbersButton = findViewById(R.id.numbers);

            numbersButton.setColorFilter(
                    (showNumbers) ?
                            getResources().getColor(R.color.colorPrimary) :
                            getResources().getColor(R.color.colorBlack));

            numbersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumbers();
                }
            });

            // Boton "Aa" se cambia el tipo de letra y su tamaño
            ImageView fontsizeButton = findViewById(R.id.text);
            fontsizeButton.setColorFilter(
                    getResources().getColor(R.color.colorPrimary));
            fontsizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (analytics != null)
                        analytics.trackEvent(context, "Chapter", "Click", "Font");

                    // The font dialog receives the full reading position, the daily flag included.
                    fontDialog.show(verseNumber, bookId, chapterNumber, chapterQuant, bookName, daily);
                }
            });

            // Reemplazar con el menuContextual propio
            registerForContextMenu(verseList);

            // Tapping a row behaves like the "mark" item of the context menu: an unmarked verse
            // opens the picker, and a marked one is cleared.
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The fields are read from the ver_holder layout inside the clicked row.
                    RelativeLayout vista = view.findViewById(R.id.ver_holder);

                    // Obtiene el Id del versiculo seleccionado
                    TextView ver_id = vista.findViewById(R.id.ver_id);
                    String verId = String.valueOf(ver_id.getText());

                    // Obtiene el marcado del versiculo
                    TextView mark = vista.findViewById(R.id.ver_mark);
                    String ver_mark = String.valueOf(mark.getText());

                    // Versiculo y texto para utilizarlo mas adelante
                    TextView ver_texto = vista.findViewById(R.id.ver_texto);
                    String ver_texto_str = String.valueOf(ver_texto.getText());
                    TextView ver_num = vista.findViewById(R.id.ver_numero);
                    String ver_numero = String.valueOf(ver_num.getText());
                    // Read from the whole row; the fade on unmarking is applied to ver_holder.
                    int vColor = ((ColorDrawable) view.getBackground()).getColor();

                    if (ver_mark.equals("0")) {

                        showColorPicker(verId, position, vColor, ver_numero, ver_texto_str);

                    } else {

                        bibleDb.setMark(verId, 0);
                        // Unlike the context-menu path, this fade passes the daily flag to
                        // animateBackground.
                        utils.animateBackground(context, vista, vColor, whiteColor, 300, daily);
                        utils.showSnackbar(
                                context,
                                findViewById(android.R.id.content),
                                String.valueOf(getResources().getText(R.string.mark_ok_del)),
                                "SHORT");

                    }

                    view.setSelected(true);

                    // Refresh ListView data
                    androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, ResurrectionSaid.this);


                }

            });

            // Place an adapter containing the data.
            verseList.setAdapter(adapter);
        }

        // Decides what a filter string returns. Two or more characters run bibleDb.search within
        // this chapter. A single character reloads the whole chapter. Null or empty returns the
        // cursor already shown. For example, "lo" searches, while "l" lists every verse.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                if ((constraint != null) && (constraint.length() != 0)) {

                    if (constraint.length() > 1) {

                        return bibleDb.search(bookId, chapterNumber, constraint.toString());
                    } else {

                        return bibleDb.getVerses(bookId, chapterNumber);
                    }

                } else {

                    return adapter.getCursor();
                }
            }
        });

        // Click en el titulo principal
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The toolbar title opens the same chapter dialog as the list header; titleView
                // must have been set in the action-bar branch.
                chapterDialog.show(bookId, chapterQuant, bookName);

            }
        });

        // Gesture detection (Swipe)
        verseList.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                // A swipe down shows the top menu and a swipe up hides it; a swipe left goes to
                // the next chapter and a swipe right to the previous one.
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {
                topMenu.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Despliega el menu contextual
     *
     * @param contextMenu ContextMenu
     * @param v           View
     * @param menuInfo    ContextMenu.ContextMenuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Built on every long press. It hides notes when they are disabled, shows the WhatsApp
        // item only when the app is present, and picks the favourite and mark titles for this
        // verse.
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.enemy_ashamed, contextMenu);

        MenuItem fav = contextMenu.findItem(R.id.fav);
        MenuItem mark = contextMenu.findItem(R.id.mark);
        MenuItem whats = contextMenu.findItem(R.id.whats);
        MenuItem note = contextMenu.findItem(R.id.note);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout vista = (RelativeLayout) info.targetView;

        // Get id to perform lookup in verse list
        TextView ver_id = vista.findViewById(
                R.id.ver_id);

        // The id is read from the row's hidden view and is used to check favourite status in the
        // database.
        String verId = String.valueOf(ver_id.getText());

        // Si las notas estan deshabilitadas
        if (getResources().getString(R.string.notary)
                .equals("0")) {

            note.setVisible(false);
        }

        // Si whatsapp está instalado
        if (utils.isWhatsAppInstalled(context)) {

            whats.setVisible(true);
        } else {

            whats.setVisible(false);
        }

        // Si el versiculo esta en favoritos
        if (bibleDb.isFavorite(verId)) {
            // A verse already in favourites gets the fav_del title; otherwise the menu keeps its
            // default title.
            fav.setTitle(getResources().getText(R.string.fav_del));
        }


        // The mark title depends only on the row background: pure white shows "mark", and any
        // other colour shows "mark_del".
        int vColor = ((ColorDrawable) vista.getBackground()).getColor();

        if (vColor == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }

    }

    /**
     * Crea el menú superior
     *
     * @param mMenu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {

        // Group dividers are turned on before the two menu resources are inflated into the same
        // menu.
        androidx.core.view.MenuCompat.setGroupDividerEnabled(mMenu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.commanded_people, mMenu);
        inflater.inflate(R.menu.servant_sword, mMenu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = mMenu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem
                .getActionView();
        // The hint names the book and chapter being searched.
        searchView.setQueryHint(getResources().getString(R.string.search_verse)
                + " " + bookName + " "
                + chapterNumber + "...");

        // The SearchView is wired to this activity's searchable configuration and listener only
        // when the search service exists.
        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        mMenu.findItem(R.id.notes);
        MenuItem comentsItem = mMenu.findItem(R.id.comen);
        MenuItem noteItem = mMenu.findItem(R.id.note);
        MenuItem numbersItem = mMenu.findItem(R.id.numbers);

        // Si los comentarios están habilitados
        if (showComments) {
            // Each toggle item's title shows the action that would hide the matching feature while
            // that feature is on.
            comentsItem.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (showNotes) {
            noteItem.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.hide_num));
        }

        // Code to run when the action item expands/collapses.
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
                    // Called when the action is expanded
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        if (analytics != null)
                            analytics.trackEvent(context, "Chapter", "Click", "Search");
                        // Expanding search blocks speech and greys the sound button until the
                        // action collapses.
                        searching = true;
                        soundButton.setColorFilter(
                                getResources().getColor(R.color.colorGray));
                        return true; // Return true to expand action view
                    }

                    // Called when the action is collapsed
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {

                        searching = false;
                        soundButton.setColorFilter(
                                getResources().getColor(R.color.colorPrimary));
                        // Collapsing the search restarts loader 112 so the full chapter replaces
                        // any filtered cursor.
                        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, ResurrectionSaid.this);
                        return true; // Return true to collapse action view
                    }
                }
        );


        return true;
    }

    /**
     * Accion al destruir la actividad
     */
    @Override
    public void onDestroy() {

        // Speech is released, each ad view destroyed and the database closed before super.onDestroy.
        stopTts();

        if (fbBannerAd != null)
            fbBannerAd.destroy();

        if (admobNativeView != null)
            admobNativeView.destroy();

        if (admobBanner != null)
            admobBanner.destroy();

        if (iframeBanner != null)
            iframeBanner.destroy();

        if (adLayout != null)
            adLayout.removeAllViews();

        if (adMedia != null)
            adMedia.removeAllViews();

        // The database is closed last, after every ad view is released.
        if (bibleDb != null)
            bibleDb.close();

        super.onDestroy();
    }

    /**
     * Ejecuta las opciones de los items del menu superior
     *
     * @param item MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items that act in place return at once. Items that open another screen set intent and
        // break to the shared startActivity at the end.
        Intent intent;

        switch (item.getItemId()) {

            case R.id.chapters:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                chapterDialog.show(bookId, chapterQuant, bookName);
                return true;

            // Sound
            case R.id.listen:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Listen");
                speakChapter(adapter.getCursor());
                return true;

            // Numbers
            case R.id.numbers:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                toggleNumbers();
                return true;

            case R.id.text_size:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Text size");
                fontDialog.show(verseNumber, bookId, chapterNumber, chapterQuant, bookName, daily);
                return true;

            // Opens BuildTransgressio and leaves this screen on the back stack.
            case R.id.notes:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, BuildTransgressio.class);
                break;

            case R.id.comen:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;

            case R.id.note:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;

            case R.id.init:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Home");
                intent = new Intent(this, MinistryCongregation.class);
                break;

            case R.id.favorites:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, AwakeScrabbled.class);
                break;

            case R.id.highlighted:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(this, HighlightedActivity.class);
                break;

            case R.id.menu_ads:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(
                        this,
                        CaptainMessengers.class);
                break;

            case R.id.menu_settings:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Settings");

                //Actividad donde se cargan las configuraciones
                intent = new Intent(this, SpeechesBurning.class);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        startActivity(intent);
        return true;

    }

    /**
     * Detiene la voz y pausa las vistas de las publicidades
     */
    @Override
    public void onPause() {
        // Speech is released on every pause. The WebView banner is paused only while online, and
        // the AdMob banner whenever it exists.
        stopTts();
        if (utils.isOnline(this)) {
            if (iframeBanner != null)
                iframeBanner.onPause();
        }
        if (admobBanner != null)
            admobBanner.pause();

        super.onPause();
    }


    /**
     * Reanuda las vistas de las publicidades y prepara el texto a voz
     */
    @Override
    public void onResume() {
        // A new speech engine is built on every resume; it pairs with the stopTts call in onPause.
        super.onResume();
        if (admobBanner != null)
            admobBanner.resume();

        if (utils.isOnline(this)) {
            if (iframeBanner != null)
                iframeBanner.onResume();
        }

        // Audio settings are read from the default shared preferences.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The audio settings come from the default preferences, with the language defaulting to
        // the tts_lang string resource.
        audioLang = defaultPrefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        audioVoices = defaultPrefs.getString("pref_audio_voices", null);
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        speechPitch = defaultPrefs.getInt("pref_audio_voice", 0);

        // A stored 0 means unset and gives a rate of 1.1 and a pitch of 0.8. Any other value is
        // divided by ten; for example, a stored 15 gives a rate of 1.5 and 12 gives a pitch of
        // 1.2.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10;

        // The engine package "com.google.android.tts" is requested by name, and setup continues in
        // onInit once the engine answers.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                // Only a successful init sets ttsReady and applies the language, pitch, voice and
                // rate.
                if (status == TextToSpeech.SUCCESS) {

                    ttsReady = true;

                    try {

                        // The stored language is a locale's string form, "en" or "en_US".
                        tts.setLanguage(Locale.forLanguageTag(audioLang.replace('_', '-')));
                        // Pitch is set before any custom voice, and rate after it.
                        tts.setPitch((float) speechPitch);

                        // A saved voice is a string of at least six ';'-separated parts: name,
                        // language_COUNTRY, quality, latency, whether a network is needed, and a
                        // bracketed feature list. For example, "name;en_US;400;200;false;[f1,f2]"
                        // gives the locale en_US and the features f1 and f2.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";")) {
                            String[] voiceData = audioVoices.split(";");
                            String voiceName = voiceData[0];
                            String[] voiceDetails = voiceData[1].split("_");

                            Locale locale = new Locale(voiceDetails[0], voiceDetails[1]);
                            int quality = Integer.parseInt(voiceData[2]);
                            int latency = Integer.parseInt(voiceData[3]);
                            boolean networkRequired = Boolean.parseBoolean(voiceData[4]);

                            // The first and last characters, the brackets, are cut before
                            // splitting the features on commas.
                            String[] features = voiceData[5].substring(1, voiceData[5].length() - 1).split(",");

                            Set<String> featureSet = new HashSet<>(Arrays.asList(features));
                            // "female" contains "male", so it is checked first
                            if (voiceData[0].contains("female")) featureSet.add("female");
                            else if (voiceData[0].contains("male")) featureSet.add("male");

                            Voice voice = new Voice(voiceName, locale, quality, latency, networkRequired, featureSet);
                            tts.setVoice(voice);
                        }

                        // Rate is applied last. A NullPointerException anywhere in this block is
                        // caught and ignored, which leaves whichever settings were applied before
                        // it.
                        tts.setSpeechRate((float) speechRate);

                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");

        // The listener is attached right after construction, before onInit has run.
        ttsListener = new TtsProgressListener();
        tts.setOnUtteranceProgressListener(ttsListener);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Accion al parar la actividad
     */
    @Override
    protected void onStop() {
        // Speech is also released on stop, which covers paths where onPause did not run first.
        stopTts();
        super.onStop();
    }

    /**
     * Submit search query
     *
     * @param query String
     * @return boolean
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting sets searching and runs the adapter's filter, which calls the
        // FilterQueryProvider from onCreate.
        searching = true;

        adapter.getFilter().filter(query);

        return true;
    }

    /**
     * Cursor con los versos
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Passes the chapter number in the selection argument and the book id in the sort-order
        // argument to the provider at ChristFornication.CONTENT_URI.
        return new androidx.loader.content.CursorLoader(this, ChristFornication.CONTENT_URI, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * SearchView
     *
     * @return boolean
     * @param newText String
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // Returning false leaves typing to the SearchView's default handling; results are filtered
        // only on submit.
        return false;
    }

    /**
     * Ejecuta las acciones al reemplazar el cursor del adaptador por uno nulo
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursor) {
        // Drops the cursor from the adapter when the loader resets, so the list shows no rows.
        adapter.swapCursor(null);
    }


    /**
     * Acciones del selector de colores y del menu inferior del verso seleccionado
     *
     * @param view View
     */
    public void xvesselsProve(View view) {

        // Gets prefs
        String vId = prefs.getString("ver_id_color", "1");
        // Reads back what showColorPicker saved. When a key is missing, the defaults are verse id
        // "1", number "1", empty text, position 0 and a white prior colour.
        String vNum = prefs.getString("ver_number", "1");
        String vTxt = prefs.getString("ver_text", "");
        int vPos = prefs.getInt("ver_position_color", 0);
        int vColor = prefs.getInt("ver_prior_color", whiteColor);

        // utils.getViewByPosition finds the list row at the saved position for the fade animation.
        View vista = utils.getViewByPosition(vPos, verseList);

        // Texto compartido
        String share_text = utils.getShareText(this.context, "Other", bookName, String.valueOf(chapterNumber), vNum, vTxt);

        // Colores
        int gray = getResources().getColor(R.color.ajeduthunManoah);
        int blue = getResources().getColor(R.color.wworshipBrought);
        int green = getResources().getColor(R.color.ijeroboamOther);
        int skyblue = getResources().getColor(R.color.tstraightwayBalaam);
        int marineblue = getResources().getColor(R.color.vsingersIsrael);
        int pink = getResources().getColor(R.color.zglorifiedManassehs);
        int yellow = getResources().getColor(R.color.ninhabitantsAltar);
        int orange = getResources().getColor(R.color.zbetrayedCovenant);
        int violet = getResources().getColor(R.color.mzeredaOther);
        int brown = getResources().getColor(R.color.xofferPharaoh);

        // Each colour button stores its colour as the verse's mark. When setMark succeeds, the row
        // fades from the previous colour to the new one and a snackbar confirms. When it fails,
        // the fade runs from the new colour back to the previous one.
        int colorSel = 0;
        int colorPrevio = vColor;

        switch (view.getId()) {
            case R.id.brown:
                colorSel = brown;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context, vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.green:
                colorSel = green;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context, vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.yellow:
                colorSel = yellow;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context, vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.orange:
                colorSel = orange;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context, vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.violet:

                colorSel = violet;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;

            case R.id.marineblue:
                colorSel = marineblue;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.gray:
                colorSel = gray;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.pink:
                colorSel = pink;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.skyblue:
                colorSel = skyblue;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }

                break;
            case R.id.blue:
                colorSel = blue;

                if (bibleDb.setMark(vId, colorSel)) {
                    utils.animateBackground(context,vista, colorPrevio, colorSel, 300, daily);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    utils.animateBackground(context, vista, colorSel, colorPrevio, 300, daily);
                }
                break;

            // Shares the formatted "Other" text built from the saved reference and verse, through
            // a chooser.
            case R.id.btn_share:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, share_text);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

                break;

            case R.id.btn_img:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Share as img");

                // Launch share activity
                Intent imgIntent = new Intent(context, FruitsLebanon.class);

                imgIntent.putExtra("ChapQuant", chapterQuant);
                imgIntent.putExtra("v_text", vTxt);
                imgIntent.putExtra("b_name", bookName);
                // Parses the saved number, which the picker took from the row as displayed.
                imgIntent.putExtra("v_number", Integer.parseInt(vNum));
                imgIntent.putExtra("c_number", chapterNumber);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imageBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");

                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);

                break;

            case R.id.btn_note:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Notes");

                // Notes are keyed by the saved verse id.
                noteDialog.show(Integer.parseInt(vId));

                break;

            case R.id.btn_copy:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies only the saved verse text, unlike the context menu's copy, which uses
                    // the formatted share text.
                    clipboard.setText(vTxt);
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)),
                            "SHORT");
                }

                break;

            case R.id.btn_favorites:

                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Favorites");

                // Same favourite toggle as the context menu, using the saved id.
                if (bibleDb.toggleFavorite(vId)) {
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)),
                            "SHORT");
                } else {
                    utils.showSnackbar(
                            context,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)),
                            "SHORT");
                }

                break;
        }

        // After any button, loader 112 is restarted so the new mark or favourite shows in the
        // list, and then the sheet is dismissed.
        view.setSelected(true);

        // Refresh ListView data
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);

        if (bottomSheet != null)
            bottomSheet.dismiss();

    }

}
