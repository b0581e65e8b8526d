package american.king.james.version;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's shared helpers: preferences, windows and messages, sharing, the daily-verse alarm,
 * the notification toolbar, the launch prompts and the remote settings.
 */
public enum AppUtils {
    INSTANCE;

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final int[] VERSE_BACKGROUNDS = {R.drawable.verse_bg_0, R.drawable.verse_bg_1,
            R.drawable.verse_bg_2, R.drawable.verse_bg_3};
    private static final int OVERLAY_REQUEST = 45;

    /**
     * The makers' autostart settings screens; the first one that resolves on the device is opened.
     */
    public final Intent[] autostartIntents = {
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
    };

    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    // Preferences

    /**
     * The app's own preferences, the private "BiblePreferences" file.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public boolean isAdFree(Context context) {
        return !getPreferences(context).getString("adFree", "").isEmpty();
    }

    /**
     * A one-shot flag: while it is set the next interstitial is skipped, and skipping clears it.
     */
    public void setAdFree(Context context, String value) {
        getPreferences(context).edit().putString("adFree", value).apply();
    }

    public int getAdMode(Context context) {
        return getPreferences(context).getInt("adMode", 1);
    }

    public int getAdmobNativeMode(Context context) {
        return getPreferences(context).getInt("nativeMode", 1);
    }

    /**
     * The store and video addresses come from the remote settings, under "str" and "vid".
     */
    public boolean isFeatureEnabled(Context context, String feature) {
        return !getPreferences(context).getString(feature, "").isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openUrl(context, getPreferences(context).getString(feature, ""));
    }

    public void setAppActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    /**
     * True once the app was closed from the exit dialog, until it is started again.
     */
    public boolean shouldFinish(Activity activity) {
        return !getPreferences(activity).getBoolean("appActive", true);
    }

    public void setScreenActive(boolean active, Activity activity) {
        getPreferences(activity).edit().putBoolean("screenActive", active).apply();
    }

    // Screens and views

    /**
     * Draws the status bar in the app's dark primary colour.
     */
    public void setupWindow(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /**
     * The volume keys control the reading voice.
     */
    public void initActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The version of the text that the database holds, the one the app is named after.
     */
    public String getBibleVersion(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Book names and verse texts are shown as the database of this version holds them.
     */
    public String formatBookName(String text, String version) {
        return text;
    }

    public void animateView(View view, int millis) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(millis);
        view.startAnimation(fadeIn);
    }

    /**
     * Fades the background of a list row from one colour to another. The rows of the daily verse
     * take their colours from the list that reloads afterwards, so daily changes nothing here.
     */
    public void animateBackground(Context context, final View view, int from, int to, int millis, int daily) {
        if (view == null) return;
        // A row that fades to a light mark tint is activated, so that its texts turn dark.
        view.setActivated(ColorUtils.calculateLuminance(to) > 0.5);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public CharSequence highlightText(String text, String glyph, int color) {
        SpannableString spannable = new SpannableString(text);
        for (int start = text.indexOf(glyph); start >= 0; start = text.indexOf(glyph, start + glyph.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + glyph.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public void showSnackbar(Context context, View view, String text, String duration) {
        Snackbar.make(view, text, "LONG".equals(duration) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The row at a list position, also when it is scrolled out of sight.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The digits of a text, e.g. "12:" gives "12".
     */
    public String extractNumber(String text) {
        return text.replaceAll("\\D", "");
    }

    public String toDisplayLabel(String text) {
        StringBuilder label = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (label.length() > 0) label.append(' ');
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return label.toString();
    }

    public Intent chapterIntent(Context context, String book, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, ResurrectionSaid.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", book);
        intent.putExtra("Daily", daily);
        return intent;
    }

    /**
     * Opens a chapter on the verse screen; a verse above 0 is scrolled to.
     */
    public void openChapter(Context context, String book, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = chapterIntent(context, book, chapter, bookId, verse, chapterCount, daily);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The store's page of the app, in the store app when there is one.
     */
    public void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    // Device state

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * True when the music volume, the one the reading voice uses, is under a quarter.
     */
    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 4 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    // Sharing

    /**
     * The text that shares a verse: the reference, the quoted verse, the app's title and its store
     * link. WhatsApp ("WA") gets its bold and italic marks; Facebook ("FB") gets no link, since the
     * post carries it.
     */
    public String getShareText(Context context, String type, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String title = context.getString(R.string.title);
        String link = STORE_URL + context.getPackageName();
        switch (type) {
            case "FB":
                return reference + "\n\n\"" + text + "\"\n\n" + title;
            case "WA":
                return "*" + reference + "*\n\n_\"" + text + "\"_\n\n" + title + "\n\n" + link;
            default:
                return reference + "\n\n\"" + text + "\"\n\n" + title + "\n\n" + link;
        }
    }

    public Bitmap getBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the image as a JPEG named name in the app's files (in folder, when one is given) and
     * returns its address: a content address of the app's FileProvider to share it, else the
     * file's own. Null when it cannot be written.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean ads, String title, String text, String name, String folder, boolean share) {
        File dir = new File(context.getFilesDir(), folder);
        File file = new File(dir, name + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return share ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    /**
     * The text size of the verse image, in sp: twice the level for a short verse, smaller as the
     * verse grows.
     */
    public float getVerseTextSize(int level, String text) {
        int length = text.length();
        if (length <= 80) return level * 2f;
        if (length <= 160) return level * 1.6f;
        if (length <= 280) return level * 1.3f;
        return level;
    }

    public int getBackgroundIndex(Context context) {
        return new Random().nextInt(VERSE_BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        return ContextCompat.getDrawable(context, VERSE_BACKGROUNDS[index % VERSE_BACKGROUNDS.length]);
    }

    // Permissions

    /**
     * A permission request with its rationale, in the app's popup style.
     */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int code, String permission) {
        int rationale = Manifest.permission.READ_PHONE_STATE.equals(permission) ? R.string.phone_state_desc : R.string.location_desc;
        return new PermissionRequest.Builder(fragment, code, permission)
                .setRationale(context.getString(rationale))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * Opens the system's screen to allow drawing over other apps when that is not allowed yet.
     * Answers whether it is allowed.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), OVERLAY_REQUEST);
        return false;
    }

    // The daily verse

    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Stores the time ("H:M") under prefKey in the default preferences and sets a repeating alarm,
     * a day ("day") or a week ("week") apart, for the receiver class receiverName of the app's
     * package; "never" cancels it. type is the AlarmManager alarm type.
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiverName, int type, String prefKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).apply();
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiverName);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent, flags);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;
        if (frequency.equals("never")) {
            manager.cancel(alarm);
            return;
        }
        String[] parts = time.split(":");
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (start.getTimeInMillis() <= System.currentTimeMillis()) start.add(Calendar.DAY_OF_YEAR, 1);
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        manager.setRepeating(type, start.getTimeInMillis(), interval, alarm);
    }

    /**
     * Reminders are on unless the daily-verse list says never ("2").
     */
    public boolean isReminderEnabled(Context context) {
        return !"2".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_daily_verses", "0"));
    }

    /**
     * Sets the daily-verse alarm again with the stored time and frequency.
     */
    public void scheduleReminder(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String time = preferences.getString("verTime", getDefaultVerseTime());
        String frequency = "1".equals(preferences.getString("pref_daily_verses", "0")) ? "week" : "day";
        scheduleAlarm(1, time, context, frequency, "JerusalemGreatly", AlarmManager.RTC, "verTime");
    }

    /**
     * The verse of the day, the same all day: 0 chapter count, 1 text, 2 book number, 3 book name,
     * 4 verse, 5 chapter, 6 the day (year * 1000 + day of the year), 7 background. It is chosen at
     * random on the first call of a day and kept in the app preferences. Empty when the database
     * has no verse.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        Calendar now = Calendar.getInstance();
        String today = String.valueOf(now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR));
        SharedPreferences preferences = getPreferences(context);
        ArrayList<String> daily = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(preferences.getString("dailyVerse", "[]"));
            for (int i = 0; i < stored.length(); i++) daily.add(stored.getString(i));
        } catch (JSONException ignored) {
        }
        if (daily.size() == 8 && daily.get(6).equals(today)) return daily;

        daily.clear();
        VerseStore store = new VerseStore(context);
        store.open();
        ArrayList<String> verse = store.getVerse();
        if (verse.size() > 0) {
            int book = Integer.parseInt(verse.get(1));
            daily.add(String.valueOf(store.getChapterCount(book)));
            daily.add(verse.get(4));
            daily.add(verse.get(1));
            daily.add(verse.get(3));
            daily.add(verse.get(0));
            daily.add(verse.get(2));
            daily.add(today);
            daily.add(String.valueOf(getBackgroundIndex(context)));
            preferences.edit().putString("dailyVerse", new JSONArray(daily).toString()).apply();
        }
        store.close();
        return daily;
    }

    // The notification toolbar

    /**
     * The toolbar shows while its switch is on and the remote settings allow it.
     */
    public boolean isToolbarEnabled(Context context) {
        int allowed = getPreferences(context).getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
        return allowed != 0 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
    }

    public void startToolbarService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    // Launch and exit

    /**
     * Tracks a counted launch and starts the notification toolbar when it is on.
     */
    public void registerLaunch(Context context, Analytics analytics, String source) {
        analytics.trackEvent(context, "Launch", source, String.valueOf(getPreferences(context).getInt("numRun", 0) + 1));
        if (isToolbarEnabled(context)) startToolbarService(context);
    }

    /**
     * Asks for a rating; yes opens the store's page of the app.
     */
    public void showPlayPrompt(final Analytics analytics, final Context context, Activity activity) {
        new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_body)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.trackEvent(context, "Play prompt", "Click", "Yes");
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.trackEvent(context, "Play prompt", "Click", "No");
                    }
                })
                .show();
    }

    /**
     * Shows the exit interstitial of the network that the remote settings chose; exits is their
     * positive "exits" setting. Answers whether an ad took the exit.
     */
    public boolean showExitInterstitial(int exits, Context context) {
        if (AbominationTheir.admobEnabled) return AdmobInterstitial.INSTANCE.showAd(context);
        if (AbominationTheir.facebookEnabled) return FacebookInterstitial.INSTANCE.showAd(context);
        return false;
    }

    public int getShortcutVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Offers a home-screen shortcut to the app; yes asks the launcher to pin it and stores the
     * shortcut version.
     */
    public void showShortcutDialog(final Context context, final Analytics analytics) {
        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(R.string.shortcut_title)
                .setMessage(R.string.shortcut_body)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent launch = new Intent(context, IntroActivity.class).setAction(Intent.ACTION_MAIN);
                        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                                .setShortLabel(context.getString(R.string.title))
                                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_list))
                                .setIntent(launch)
                                .build();
                        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
                        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
                        analytics.trackEvent(context, "Shortcut", "Click", "Yes");
                    }
                })
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }

    // Remote settings

    /**
     * Asks the app's server for its settings (server_url + "a/" + package + ".json"), stores them
     * in the app preferences, turns the ad networks on or off and loads the interstitial of the
     * chosen one. The request is tagged with the context, so its owner can cancel it.
     */
    public RequestQueue startBackgroundRequest(final Context context) {
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        String url = context.getString(R.string.server_url) + "a/" + context.getPackageName() + ".json";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject settings) {
                        applySettings(context, settings);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Analytics.INSTANCE.trackEvent(context, "Settings", "Error", String.valueOf(error));
            }
        });
        request.setTag(context);
        queue.add(request);
        return queue;
    }

    private void applySettings(Context context, JSONObject settings) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{"state", "find", "toolbar", "exits", "adMode", "nativeMode"}) {
            if (settings.has(key)) editor.putInt(key, settings.optInt(key));
        }
        if (settings.has("noBanner")) editor.putBoolean("noBanner", settings.optBoolean("noBanner"));
        editor.putString("str", settings.optString("str", ""));
        editor.putString("vid", settings.optString("vid", ""));
        editor.apply();

        AbominationTheir.admobEnabled = settings.optBoolean("admob", false);
        AbominationTheir.facebookEnabled = settings.optBoolean("facebook", false);
        AbominationTheir.interstitialMode = settings.optInt("interstitial", 0);
        if (preferences.getBoolean("isPurchased", false)) return;
        if (AbominationTheir.admobEnabled) {
            AdmobInterstitial.INSTANCE.loadAd(context.getString(R.string.admob_inter), context);
        } else if (AbominationTheir.facebookEnabled) {
            FacebookInterstitial.INSTANCE.loadAd(context);
        }
    }
}
