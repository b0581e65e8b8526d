/*
 * Shows one verse as a card with a background image, lets the user share that card as a JPEG to
 * any app or to a chosen social app, and fills an ad area below it. Verse data comes from the
 * launching intent, else from saved state, else from the first verse that VerseStore returns.
 * onCreate picks an ad path by ad mode. The Facebook native, AdMob native and AdMob banner loaders
 * then hand off to one another on failure, sharing the loadAttempts counter until it passes 6, at
 * which point the web banner is used. A runnable posted after layout measures the ad container and
 * picks the ad layouts that the load callbacks inflate later. Share buttons need write-storage
 * permission, and the EasyPermissions callbacks finish the share whether the permission was
 * granted or denied.
 */
package american.king.james.version;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class FruitsLebanon extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private String bookName;
    private String verseText;
    private int bookId;
    private int chapterNumber;
    private int verseNumber;
    /**
     * Background index handed to appUtils.getBackgroundDrawable in onCreate; saved and restored
     * under the "imgBg" key.
     */
    private int imageBg;
    private int chapterCount;
    /**
     * Level passed to appUtils.getVerseTextSize in onCreate; the size runnable later overwrites it
     * with 9, 12, 13 or 17 depending on the container height.
     */
    private int textSizeLevel;
    /**
     * Layout inflated for an AdMob native ad. It starts as always_condemned and the size runnable
     * may replace it, so an ad that loads after the runnable has run uses the height-matched
     * layout.
     */
    private int nativeLayoutRes;
    /**
     * Layout inflated for a Facebook native ad, chosen the same way as nativeLayoutRes.
     */
    private int nativeBannerLayoutRes;
    private WebView webView;
    private MediaView admobMediaView;
    private AdView admobBanner;
    /**
     * Set to this at the start of onCreate; every helper call goes through it, so none of them can
     * run before onCreate.
     */
    private Context context;
    private RelativeLayout shareLayout;
    private LinearLayout adContainer;
    private UnifiedNativeAdView admobNativeView;
    /**
     * Posted to adContainer in onCreate and removed in onPause and onDestroy, so a pending run is
     * dropped once the screen pauses or goes away.
     */
    private Runnable adRunnable = null;
    private NativeAd fbNativeAd;
    private NativeAdLayout fbAdLayout;
    private LinearLayout fbNativeContainer;
    /**
     * Base name passed to saveShareImage, built in onCreate from the package name and the verse
     * reference.
     */
    private String shareName;
    private String title;
    private NativeAdListener fbListener;
    /**
     * Kept as fields so onDestroy can destroy them.
     */
    private com.facebook.ads.MediaView fbIconView, fbMediaView;
    /**
     * Value of the "ref" extra; when it is null or empty, back navigation reopens
     * MinistryCongregation instead of only finishing.
     */
    private String referrer;
    /**
     * Shared retry counter for the ad fallback chain. It starts at 1, a failed or skipped network
     * adds one before the next loader runs, and each loader switches to the web banner once it
     * exceeds 6, so repeated failures end at the web banner.
     */
    private int loadAttempts = 1;
    /**
     * True when the verse came from VerseStore rather than from extras or saved state; reload then
     * starts without extras, so the new instance reads VerseStore again.
     */
    private boolean fromFallback;

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through onBackPressed, so both take the same referrer-based
        // path.
        onBackPressed();
        return true;
    }

    /**
     * Handles clicks on the verse card, the reload button and the four share buttons, matched by
     * view id.
     */
    public void afterClick(View v) {
        int enterAnimation, exitAnimation;
        switch (v.getId()) {
            // Both the book name and the verse image open MinistryCongregation with a slide
            // transition, without finishing this screen.
            case R.id.bibleName:
            case R.id.imgVerse:
                startActivity(new Intent(this, MinistryCongregation.class));
                enterAnimation = R.anim.slide_in_left;
                exitAnimation = R.anim.slide_out_right;
                overridePendingTransition(enterAnimation, exitAnimation);
                break;
            case R.id.btn_reload:
                // Reload starts a fresh instance of this activity and then finishes the current
                // one, with a fade between them.
                Intent intent = new Intent(this, FruitsLebanon.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Leaving out the extras when the verse came from VerseStore makes the new
                // instance take the same VerseStore branch in onCreate.
                if (!fromFallback) {
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    // The background index is read again from appUtils rather than taken from
                    // imageBg, so the reloaded card shows whatever background appUtils currently
                    // reports.
                    intent.putExtra("imgBg", appUtils.getBackgroundIndex(context));
                }
                startActivity(intent);
                finish();
                enterAnimation = android.R.anim.fade_in;
                exitAnimation = android.R.anim.fade_out;
                overridePendingTransition(enterAnimation, exitAnimation);
                break;
            case R.id.btn_share:
                // Each share target has its own request code (12 all, 13 Facebook, 14 WhatsApp, 15
                // Instagram), so the permission callbacks can resume the same share. When the
                // permission is already held, the image is saved with ads set to true.
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(shareLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_face:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(shareLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(shareLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(shareLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRequest(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
        }
    }

    /**
     * Renders the view to a bitmap, saves it through appUtils.saveShareImage and, if that yields a
     * URI, opens a chooser for an ACTION_SEND intent carrying it. The type picks a target package
     * when that app is installed; "all", or an app that is not installed, leaves the intent open
     * to every receiver. A null URI ends the method with nothing shown.
     */
    private void shareImage(View v, boolean ads, String type) {
        Bitmap img = appUtils.getBitmapFromView(v);
        Uri uri = appUtils.saveShareImage(context, img, ads, title, verseText, shareName, "", true);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            switch (type) {
                case "wp":
                    if (appUtils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.trackEvent(context, "After", "Share image", "Whatsapp");
                            shareIntent.setPackage("com.whatsapp");
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    break;
                case "fb":
                    if (appUtils.isFacebookInstalled(context)) {
                        if (analytics != null)
                            analytics.trackEvent(context, "After", "Share image", "Facebook");
                        // Facebook packages are tried in a fixed order and the first installed one
                        // becomes the target; if isFacebookInstalled is true but none of the four
                        // names matches, the intent keeps no package.
                        if (appUtils.isPackageInstalled(context, "com.facebook.katana"))
                            shareIntent.setPackage("com.facebook.katana");
                        else if (appUtils.isPackageInstalled(context, "com.facebook.orca"))
                            shareIntent.setPackage("com.facebook.orca");
                        else if (appUtils.isPackageInstalled(context, "com.facebook.android"))
                            shareIntent.setPackage("com.facebook.android");
                        else if (appUtils.isPackageInstalled(context, "com.facebook.lite"))
                            shareIntent.setPackage("com.facebook.lite");
                    }
                    break;
                case "ig":
                    if (appUtils.isInstagramInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.trackEvent(context, "After", "Share image", "Instagram");
                            shareIntent.setPackage("com.instagram.android");
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    break;
            }
            // Even with a package set, the intent goes through a chooser, which is then limited to
            // that app's activities.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    /**
     * Builds an EasyPermissions request with the given code and a rationale dialog in
     * popupRationaleStyle; the same code comes back in onPermissionsGranted or
     * onPermissionsDenied.
     */
    private PermissionRequest createPermissionRequest(int rc, String permission) {
        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, rc, permission);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After the prompt, the share for the code's target is repeated with ads false; codes
        // other than 12 to 15 do nothing beyond the logged event.
        analytics.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(shareLayout, false, "all");
                break;
            case 13:
                shareImage(shareLayout, false, "fb");
                break;
            case 14:
                shareImage(shareLayout, false, "wp");
                break;
            case 15:
                shareImage(shareLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial runs the same share as a grant; only the logged event differs.
        analytics.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(shareLayout, false, "all");
                break;
            case 13:
                shareImage(shareLayout, false, "fb");
                break;
            case 14:
                shareImage(shareLayout, false, "wp");
                break;
            case 15:
                shareImage(shareLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no referrer, MinistryCongregation is started with CLEAR_TOP and NEW_TASK before
        // finishing, so back leads to it. With a referrer, this activity only finishes and returns
        // to whatever is below it.
        if (referrer == null || referrer.equals("")) {
            Intent intent = new Intent(this, MinistryCongregation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this precedes the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Lollipop and later use ministers_commanded; older versions use thrust_diligently.
        int layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.ministers_commanded : R.layout.thrust_diligently);
        setContentView(layout);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        appUtils.setupWindow(context, this.getWindow());
        shareLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        ShouldEarth verseTitle = findViewById(R.id.verseTitle);
        TextView verseNumberView = findViewById(R.id.verseNumber);
        TextView pkgName = findViewById(R.id.pkgName);
        pkgName.setText(context.getPackageName());
        nativeLayoutRes = R.layout.always_condemned;
        nativeBannerLayoutRes = R.layout.pleasant_jericho;
        textSizeLevel = 12;
        // textSizeLevel ends at 15 here, and that is the level getVerseTextSize receives further
        // down.
        textSizeLevel = 15;
        if (actionBar != null) {
            actionBar.hide();
        }
        if (analytics != null)
            analytics.trackScreen(this, "After");
        SharedPreferences prefs = appUtils.getPreferences(context);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean isNoBanner = prefs.getBoolean("noBanner", false);
        // Ads are requested only when the device is online and neither the purchase flag nor the
        // no-banner flag is set in preferences.
        if (appUtils.isOnline(context) && !isNoBanner && !isPurchased) {
            int adMode = appUtils.getAdMode(this);
            // Mode 0 clears the ad container and then takes the same path as mode 1; modes other
            // than 0 to 3 request no ad.
            switch (adMode) {
                case 0:
                    if (adContainer != null) adContainer.removeAllViews();
                    // falls through
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }
        // Verse data is taken from intent extras first, then saved state, then VerseStore. The
        // keys match those written by the reload branch of afterClick and by onSaveInstanceState.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            imageBg = extras.getInt("imgBg");
            referrer = extras.getString("ref");
            extras.getString("from");
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            imageBg = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else {
            fromFallback = true;
            // The VerseStore row is positional: index 0 is the verse number, 1 the book id, 2 the
            // chapter number, 3 the book name and 4 the verse text. An empty list leaves every
            // field at its default, so the card reads "null 0:0". A non-numeric entry makes
            // Integer.parseInt throw NumberFormatException.
            VerseStore verseStore = new VerseStore(context);
            verseStore.open();
            ArrayList<String> data = verseStore.getVerse();
            if (data.size() > 0) {
                verseText = data.get(4);
                bookName = data.get(3);
                verseNumber = Integer.parseInt(data.get(0));
                chapterNumber = Integer.parseInt(data.get(2));
                bookId = Integer.parseInt(data.get(1));
                // The chapter count is not in the verse row, so it is looked up by book id before
                // the store is closed.
                chapterCount = verseStore.getChapterCount(bookId);
                imageBg = appUtils.getBackgroundIndex(context);
            }
            verseStore.close();
        }
        String subject = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + '"';
        // This is string concatenation, not addition: book 1, chapter 12, verse 3 gives the
        // package name followed by "_1123".
        shareName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // Set background
        shareLayout.setBackground(appUtils.getBackgroundDrawable(context, imageBg));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        shareLayout.startAnimation(animation);
        final String displayText = '"' + verseText + '"';
        title = bookName + " " + chapterNumber + ":" + verseNumber;
        float fontSize = appUtils.getVerseTextSize(textSizeLevel, displayText);
        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        verseTitle.setText(displayText);
        verseNumberView.setText(title);
        // Tapping the verse or its reference opens the chapter at this verse through
        // appUtils.openChapter; both listeners pass the same arguments.
        verseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        verseNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        // Runs after adContainer has been laid out, when getHeight returns the real size; called
        // directly in onCreate, it would read a height of 0.
        adRunnable = new Runnable() {
            @Override
            public void run() {
                int dpHeight = appUtils.pxToDp(context, adContainer.getHeight());
                // The container height in dp picks the ad layouts. Heights up to 150 get the
                // smallest layouts, 151 to 190 the middle ones, 191 to 200 the larger ones, and
                // anything taller the largest.
                if (dpHeight <= 150) {
                    nativeLayoutRes = R.layout.carries_greater;
                    nativeBannerLayoutRes = R.layout.servants_committed;
                    textSizeLevel = 9;
                } else if (dpHeight > 150 && dpHeight <= 190) {
                    // For example, a 170 dp container lands here, which restores the onCreate
                    // defaults along with level 12.
                    nativeLayoutRes = R.layout.always_condemned;
                    nativeBannerLayoutRes = R.layout.pleasant_jericho;
                    textSizeLevel = 12;
                } else if (dpHeight > 190 && dpHeight <= 200) {
                    nativeLayoutRes = R.layout.which_sacrifice;
                    nativeBannerLayoutRes = R.layout.silver_kingdom;
                    textSizeLevel = 13;
                } else {
                    textSizeLevel = 17;
                    nativeLayoutRes = R.layout.offering_perished;
                    nativeBannerLayoutRes = R.layout.sporting_refused;
                }
            }
        };
        adContainer.post(adRunnable);
    }

    /**
     * Called by the fallback steps before they move on to the next network.
     */
    private void incrementAttempts() {
        loadAttempts++;
    }

    /**
     * Last step of the ad chain and also ad mode 3: it shows the iframe_view WebView and loads a
     * per-package banner page from the server URL. It does nothing when offline or when the layout
     * has no iframe_view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appUtils.isOnline(this)) {
            webView = findViewById(R.id.iframe_view);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // KitKat and later render the WebView on a hardware layer; older versions use a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Accepting third-party cookies per WebView is only available from Lollipop
                    // on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                // http, https and market links are handed to appUtils.openUrl, and returning true
                // keeps the WebView from loading them itself; any other scheme, or a null URL,
                // loads inside the WebView.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appUtils.openUrl(context, url);
                            return true;
                        } else return false;
                    }
                });
                // The page address is the server_url string, then "a/", then the package name with
                // ".banner.html" appended.
                webView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * While attempts are at most 6, requests an AdMob native ad when AdMob is enabled and the
     * native mode is 1, and an AdMob banner for any other mode. With AdMob disabled or no
     * container, it counts an attempt and moves to Facebook. A native load failure counts an
     * attempt and falls back to the banner. Past 6 attempts it shows the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (loadAttempts <= 6) {
            if (AbominationTheir.admobEnabled && adContainer != null) {
                int whichAd = appUtils.getAdmobNativeMode(context);
                if (whichAd == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Inflated when the ad arrives, using the layout the size runnable
                            // chose by then; there is no parent because the view is added to
                            // adContainer right after it is filled.
                            admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(nativeLayoutRes, null);
                            populateAdView(unifiedNativeAd, admobNativeView);
                            adContainer.addView(admobNativeView);
                        }
                    })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    analytics.trackEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.trackEvent(context, "Admob", "Native", "Closed");
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    adContainer.removeView(admobNativeView);
                                    analytics.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                    incrementAttempts();
                                    loadAdmobBanner();
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                            .build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // The last known location, when one is set, is attached to the request.
                    if (AbominationTheir.lastLocation != null)
                        adRequestBuilder.setLocation(AbominationTheir.lastLocation);
                    builder.build().loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAttempts();
                loadFacebookNative();
            }
        } else loadWebBanner();
    }

    /**
     * Adds an adaptive AdMob banner to adContainer and loads it. On failure the view is removed,
     * an attempt is counted and Facebook native is tried next. With AdMob disabled, it goes
     * straight to Facebook without counting an attempt, and past 6 attempts it shows the web
     * banner.
     */
    private void loadAdmobBanner() {
        if (loadAttempts <= 6) {
            if (AbominationTheir.admobEnabled && adContainer != null) {
                admobBanner = new AdView(getApplicationContext());
                admobBanner.setAdSize(getAdSize());
                admobBanner.setAdUnitId(context.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (AbominationTheir.lastLocation != null)
                    adRequestBuilder.setLocation(AbominationTheir.lastLocation);
                AdRequest adRequest = adRequestBuilder.build();
                adContainer.addView(admobBanner);
                admobBanner.loadAd(adRequest);
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(admobBanner);
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        incrementAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }
                });
            } else loadFacebookNative();
        } else loadWebBanner();
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {
        // Width in dp is widthPixels divided by density, truncated: 1080 px at density 2.625 gives
        // 411 dp, which sizes an anchored adaptive banner for the current orientation.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Binds a loaded AdMob native ad to the inflated view. It registers the asset views by id,
     * fills in the icon, headline, body, call to action and media, and attaches the ad last.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView iconView;
        TextView headlineView;
        Button callToActionView;
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(admobMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // Without an icon, the first ad image stands in; with neither, the icon view keeps
        // whatever the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                iconView = (ImageView) adView.getIconView();
                iconView.setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            iconView = (ImageView) adView.getIconView();
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        headlineView = (TextView) adView.getHeadlineView();
        headlineView.setText(nativeAd.getHeadline());
        // A missing body or call to action is hidden with INVISIBLE, which keeps its space so the
        // rest of the layout does not shift.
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
            callToActionView = (Button) adView.getCallToActionView();
            callToActionView.setText(nativeAd.getCallToAction());
        }
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests a Facebook native ad when the Facebook app is installed, Facebook ads are enabled
     * and the container exists; otherwise it counts an attempt and tries AdMob native. An error
     * removes the Facebook view, counts an attempt and tries AdMob native. Past 6 attempts it
     * shows the web banner.
     */
    private void loadFacebookNative() {
        if (loadAttempts <= 6) {
            if (appUtils.isFacebookInstalled(this) && AbominationTheir.facebookEnabled && adContainer != null) {
                fbNativeAd = new NativeAd(this, getString(R.string.fb_native));
                fbListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(fbNativeContainer);
                        incrementAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fbNativeAd != null) {
                            // Clears any earlier view registration before the ad is bound to newly
                            // inflated views.
                            fbNativeAd.unregisterView();
                            TextView nativeAdTitle, nativeAdBody;
                            Button nativeAdCallToAction;
                            // Create native UI using the ad metadata.
                            fbAdLayout = findViewById(R.id.native_banner_ad_container);
                            fbAdLayout.setVisibility(View.VISIBLE);
                            // Inflate Native ad into Container
                            LayoutInflater inflater = LayoutInflater.from(FruitsLebanon.this);
                            // With attachToRoot false the inflated container itself is returned,
                            // so it can be added below and its children looked up.
                            fbNativeContainer = (LinearLayout) inflater.inflate(nativeBannerLayoutRes, fbAdLayout, false);
                            if (fbNativeContainer != null && fbAdLayout != null) {
                                fbAdLayout.addView(fbNativeContainer);
                                fbIconView = fbNativeContainer.findViewById(R.id.native_ad_icon);
                                nativeAdTitle = fbNativeContainer.findViewById(R.id.native_ad_title);
                                nativeAdBody = fbNativeContainer.findViewById(R.id.native_ad_body);
                                fbMediaView = fbNativeContainer.findViewById(R.id.native_ad_media);
                                nativeAdCallToAction = fbNativeContainer.findViewById(R.id.native_ad_call_to_action);
                                // Set the Text.
                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                                // The container is emptied first and the options icon is added at
                                // index 0, so repeated loads do not stack several icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(FruitsLebanon.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, title, body and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(fbIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Only the icon, title, body and button are registered as
                                // clickable; the media view is passed separately as the media
                                // target.
                                fbNativeAd.registerViewForInteraction(fbNativeContainer, fbMediaView, fbIconView, clickableViews);
                            }
                        } else {
                            // When the ad object is null, the load is dropped and AdMob native is
                            // tried; this branch leaves loadAttempts unchanged.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbNativeContainer);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }
                };
                // Request an ad
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbListener).build());
            } else {
                incrementAttempts();
                loadAdmobNative();
            }
        } else loadWebBanner();
    }

    /**
     * Pauses the WebView (only when online) and the banner, and cancels the size runnable if it
     * has not run yet.
     */
    @Override
    public void onPause() {
        if (appUtils.isOnline(this) && webView != null) {
            webView.onPause();
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        super.onPause();
    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (appUtils.isOnline(this) && webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    /**
     * Writes the same keys that onCreate reads from savedInstanceState, so a screen first filled
     * from VerseStore keeps the same verse when it is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBg);
        outState.putString("ref", referrer);
    }

    /**
     * Releases every ad and web view this screen may have created, cancels a pending size runnable
     * and clears the containers. Each step checks for null because which ads exist depends on
     * which branch of the fallback chain ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (admobMediaView != null) {
            admobMediaView.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }
        if (fbListener != null) {
            fbListener = null;
        }
        if (fbIconView != null) {
            fbIconView.destroy();
        }
        if (fbMediaView != null) {
            fbMediaView.destroy();
        }
    }
}
