/*
 * Shows the home screen of a Bible reader as a grid of books that can be filtered into all, old or
 * new tabs. onCreate reads stored preferences, counts launches, sets up the toolbar and adapter,
 * and calls selectTab before starting the loader, because onCreateLoader queries whatever Uri
 * selectTab last stored in tabFilter. Tab taps, swipes (through navigateTab) and the stored
 * lastTab all follow the same path: selectTab, then a restart of loader 112, then onLoadFinished
 * swaps the new cursor into the grid. A tapped book is saved as lastBook and opened in
 * ServantsStrengthen. onResume forwards pending ExtraData shortcuts, and the options menu and back
 * dialog hold the remaining navigation.
 */
package american.king.james.version;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity is its own loader callback for the single loader id 112, so every tab change reuses
 * one loader instead of creating more.
 */
public class MinistryCongregation extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private TextView toolbarTitle, allTab, oldTab, newTab;
    /**
     * Holds the launch source from the "Ref" extra; "nulo" is kept when the extra is missing or
     * empty, so later equals checks never see null.
     */
    private String referrer = "nulo";
    private SharedPreferences prefs;
    /**
     * One editor is shared by the tab and book click handlers; each change is applied right away,
     * so no batching depends on it.
     */
    private SharedPreferences.Editor prefsEditor;
    private boolean purchased;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils helper = AppUtils.INSTANCE;
    private Context appContext;
    private AppCompatActivity host;
    private TextView bookNumberView, bookNameView;
    /**
     * These values are loaded from prefs in onCreate; lastBook is the 1-based book number that
     * selectTab scrolls to, and exitCount is passed to the exit interstitial check.
     */
    int runCount, alarmSet, themeMode, exitCount, lastBook;
    private GridView bookList;
    private VerseCursorAdapter adapter;
    /**
     * Maps cursor columns to row views by position: "_id" fills uwhetherMinistry and "nombre"
     * fills libro_name, so the number shown in each cell, and parsed on click, is the row's _id.
     */
    private final String[] cursorColumns = {"_id", "nombre"};
    private final int[] cursorViewIds = {R.id.uwhetherMinistry, R.id.libro_name};
    /**
     * Static and set from a string resource in each onCreate; selectTab uses it as the boundary
     * between the old-tab and new-tab position ranges.
     */
    public static int lastOldBook;
    /**
     * Always one of the three Uri fields of ChristFornication, or null before the first recognised
     * tab, so navigateTab can compare it by reference.
     */
    private Uri tabFilter;
    private String extraData;
    private final CongregationHandler handler = new CongregationHandler(this);
    /**
     * Kept in a field so onPause and onDestroy can remove this exact Runnable from the handler.
     */
    private Runnable settingsTask;
    private com.android.volley.RequestQueue settingsQueue;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below; otherwise every lookup
        // returns null.
        setContentView(R.layout.hundred_diligently);
        appContext = this;
        host = this;

        helper.setupWindow(this, getWindow());

        allTab = findViewById(R.id.allBooks);
        oldTab = findViewById(R.id.oldBooks);
        newTab = findViewById(R.id.newBooks);

        // Integer.parseInt throws if the resource is not numeric, which would stop onCreate. A
        // value below 30 hides the whole tab bar, but the stored lastTab is still applied.
        lastOldBook = Integer.parseInt(appContext.getString(R.string.last_nt_book));
        if (lastOldBook < 30) {
            LinearLayout groupView = findViewById(R.id.topMenu);
            groupView.setVisibility(View.GONE);
        }

        // Two stores are used: pref is the default preferences file (verse time and permission
        // flags), while prefs comes from the helper and holds counters, theme, tab and book.
        SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        prefs = helper.getPreferences(appContext);
        prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmSet = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = pref.getString("verTime", helper.getDefaultVerseTime());
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Permission states are read again on every launch and written to the default preferences,
        // so the stored flags follow grants or revocations made outside the app.
        boolean pLocation = pub.devrel.easypermissions.EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean pState = pub.devrel.easypermissions.EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean pOverlay = false;
        // canDrawOverlays exists only from API 23; on older devices the flag is stored as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pOverlay = Settings.canDrawOverlays(appContext);
        }
        pref.edit().putBoolean("pref_perm_location", pLocation).apply();
        pref.edit().putBoolean("pref_perm_state", pState).apply();
        pref.edit().putBoolean("pref_perm_overlay", pOverlay).apply();

        // With readAgain false, the XML defaults are written only on the first call and never
        // overwrite values the user has changed.
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();
        // Apply night mode
        AppCompatDelegate.setDefaultNightMode(themeMode);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            referrer = extras.getString("Ref");
        }
        if (referrer == null || referrer.isEmpty()) referrer = "nulo";

	if (analytics != null) analytics.trackScreen(this, "Home");

        // Launch counting, the one-time alarm and the rating prompt run only when the screen was
        // opened from Splash or IntroActivity, not when it is reached from other screens.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {
            helper.registerLaunch(appContext, analytics, "tool");

            // Comprueba las veces que se abre la app y activa las alarmas
            runCount += 1;
            prefs.edit().putInt("numRun", runCount).apply();
            // isAlarm is set to 1 after scheduling, so the alarm is scheduled at most once, and
            // only while the notification resource equals "1".
            if (alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                // verTime must be "hour:minute"; a value without a colon makes times[1] throw. The
                // rebuilt string drops leading zeros, for example "08:05" becomes "8:5".
                String[] times = verTime.split(":");
                int minute = Integer.parseInt(times[1]);
                int hour = Integer.parseInt(times[0]);
                String time = hour + ":" + minute;
                helper.scheduleAlarm(1, time, appContext, "day", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }
            // The prompt appears only on these eleven run counts and only while online; on run 4,
            // for example, nothing is shown.
            if ((runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) && helper.isOnline(appContext) && referrer != null) {
                if (analytics != null) helper.showPlayPrompt(analytics, appContext, this);
            }
        }

        // Create an custom_toolbar
        androidx.appcompat.app.ActionBar toolbar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar; toolbarTitle is
        // assigned only inside this branch.
        if (toolbar != null) {
            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.fall_havilah, null);
            toolbarTitle = v.findViewById(R.id.toolbar_title);
            toolbar.setDisplayShowTitleEnabled(false);
            toolbar.setCustomView(v);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setElevation(0);
            toolbarTitle.setText(getResources().getString(R.string.title));
        }

        bookList = findViewById(R.id.librosList);
        // Text filtering lets the grid respond to typed filter text, which the adapter receives
        // through the list's filter mechanism.
        bookList.setTextFilterEnabled(true);

        // Must come before initLoader, because it sets tabFilter, which onCreateLoader reads for
        // the first query.
        selectTab(lastTab);

        // Prepares the loader. Either re-connects with an existing one, or starts a new one.
        androidx.loader.app.LoaderManager.getInstance(host).initLoader(112, null, this);
        // For the cursor adapter, specify which columns go into which views
        adapter = new VerseCursorAdapter(this, R.layout.inquire_which, null, cursorColumns, cursorViewIds, 0) {
            public View getView(int pos, View inView, ViewGroup parent) {
                View v = super.getView(pos, inView, parent);
                TextView book_number = v.findViewById(R.id.uwhetherMinistry);
                TextView book = v.findViewById(R.id.libro_name);
                // The name is rewritten each time a cell is bound, so the displayed name, not the
                // raw "nombre" value, is what the click handler passes as BookName.
                book.setText(helper.formatBookName(book.getText().toString(), helper.getBibleVersion(appContext)));
                return v;
            }
        };
        // Binds the Adapter to the GridView
        bookList.setAdapter(adapter);

        // The three tab handlers share one order: save the tab, call selectTab to set tabFilter,
        // then restart the loader. Restarting before selectTab would query the previous tab's Uri.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.animateView(bookList, 1000);
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, MinistryCongregation.this);
            }
        });

        oldTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.animateView(bookList, 1000);
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, MinistryCongregation.this);
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.animateView(bookList, 1000);
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, MinistryCongregation.this);
            }
        });

        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The parameter "id" refers to the Row ID,
                // and the parameter "position" refers to the adapter item position
                bookNumberView = view.findViewById(R.id.uwhetherMinistry);
                // Get book number
                final int bookNumber = Integer.parseInt(bookNumberView.getText().toString());
                bookNameView = view.findViewById(R.id.libro_name);
                // Get book name
                final String bookName = bookNameView.getText().toString();
                // Saving lastBook lets selectTab scroll back to this book when the screen is built
                // again.
                prefsEditor.putInt("lastBook", bookNumber);
                prefsEditor.apply();
                view.setSelected(true);
                // Launch the book activity
                Intent intent = new Intent(MinistryCongregation.this, ServantsStrengthen.class);
               	intent.putExtra("Book", bookNumber);
               	intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });

        // Slide list to change tab
        bookList.setOnTouchListener(new OnSwipeTouchListener(MinistryCongregation.this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }

        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Home title", "Click", "Play");
                    helper.showPlayPrompt(analytics, appContext, MinistryCongregation.this);
                }
            }
        });

        // The background request starts 7 seconds after creation. onPause removes the task and
        // nothing posts it again, so leaving within 7 seconds means it never runs for this
        // activity.
        handler.postDelayed(settingsTask = new Runnable() {
            @Override
            public void run() {
                settingsQueue = helper.startBackgroundRequest(appContext);
            }
        }, 7000);
    }

    /**
     * Positions are 1-based book numbers. For position 10, item 9 is selected and checked, and
     * item 7 is scrolled to the top over 120 ms; position 0 selects nothing. The 200 ms post also
     * places the call from onCreate after setAdapter, which runs later in onCreate.
     */
    public void scrollToBook(final GridView gridView, final int position) {
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 0) {
                    gridView.setSelection(position - 1);
                    gridView.setItemChecked(position - 1, true);
                }
                gridView.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    /**
     * Only "oldBooks", "newBooks" and "allBooks" are handled; any other name changes neither the
     * colours nor tabFilter. The scroll is queued here, but the new query starts only when the
     * caller restarts the loader.
     */
    public void selectTab(String tab) {
        switch (tab) {
            case "oldBooks":
                oldTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newTab.setBackgroundResource(0);
                allTab.setBackgroundResource(0);
                allTab.setTextColor(Color.WHITE);
                newTab.setTextColor(Color.WHITE);
                oldTab.setTextColor(getResources().getColor(R.color.colorYellow));
                tabFilter = ChristFornication.oldBooksUri;
                // The old tab keeps the stored book's own position only when it is not past
                // lastOldBook. Otherwise it scrolls to the start.
                if (lastBook <= lastOldBook) scrollToBook(bookList, lastBook);
                else scrollToBook(bookList, 0);
                break;
            case "newBooks":
                newTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allTab.setBackgroundResource(0);
                oldTab.setBackgroundResource(0);
                allTab.setTextColor(Color.WHITE);
                newTab.setTextColor(getResources().getColor(R.color.colorYellow));
                oldTab.setTextColor(Color.WHITE);
                tabFilter = ChristFornication.newBooksUri;
                // New-tab positions are offset by lastOldBook. With lastOldBook 30, stored book 35
                // lands on position 5.
                if (lastBook >= lastOldBook) scrollToBook(bookList, lastBook - lastOldBook);
                else scrollToBook(bookList, 0);
                break;
            case "allBooks":
                allTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newTab.setBackgroundResource(0);
                oldTab.setBackgroundResource(0);
                allTab.setTextColor(getResources().getColor(R.color.colorYellow));
                newTab.setTextColor(Color.WHITE);
                oldTab.setTextColor(Color.WHITE);
                tabFilter = ChristFornication.allBooksUri;
                scrollToBook(bookList, lastBook);
                break;
        }
    }

    /**
     * Tabs cycle in the order all, old, new. "next" moves forward and wraps to all, while "prev"
     * moves backward, so from all it goes to new.
     */
    public void navigateTab(String direction) {
        TextView activeTab = null;
        switch (direction) {
            case "prev":
                if (tabFilter == ChristFornication.newBooksUri) activeTab = oldTab;
                else if (tabFilter == ChristFornication.allBooksUri) activeTab = newTab;
                else if (tabFilter == ChristFornication.oldBooksUri) activeTab = allTab;
                break;
            case "next":
                if (tabFilter == ChristFornication.allBooksUri) activeTab = oldTab;
                else if (tabFilter == ChristFornication.oldBooksUri) activeTab = newTab;
                else if (tabFilter == ChristFornication.newBooksUri) activeTab = allTab;
                break;
        }
        // activeTab stays null for an unknown direction or while tabFilter is still null, and then
        // nothing happens.
        if (activeTab == null) return;
        // performClick runs the tab's own listener, so swipes and taps share one path.
        activeTab.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Enables dividers between menu groups on platform versions that support them.
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blessing_delivered, menu);
        MenuItem themeItem = menu.findItem(R.id.menu_night);
        menu.findItem(R.id.notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem vidItem = menu.findItem(R.id.menu_video);
        // The store and video items stay in the menu but are hidden unless the helper reports
        // their feature as enabled.
        if (!helper.isFeatureEnabled(appContext, "str")) storeItem.setVisible(false);
        if (!helper.isFeatureEnabled(appContext, "vid")) vidItem.setVisible(false);
        // While night mode is on, the theme item shows the day-mode title, so it names the mode it
        // will switch to.
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) themeItem.setTitle(getResources().getString(R.string.menu_day));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ordering matters: cancelAll only reaches requests tagged with this activity, and
        // removeCallbacks stops a still-pending task from creating a new queue after destruction.
        helper.setScreenActive(false, this);
        extraData = null;
        // settingsQueue is set only when the delayed request has run, so it can still be null here.
        if (settingsQueue != null) settingsQueue.cancelAll(this);
        handler.removeCallbacks(settingsTask);
        // Clears the ExtraData key in the "BiblePreferences" file opened in multi-process mode, so
        // the next instance reads no pending shortcut from that file.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_night:
	    		if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Night");
                // Apply night mode
                if (themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                prefs.edit().putInt("modType", themeMode).apply();
                recreate();
                break;
            case R.id.menu_settings:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Settings");
                intent = new Intent(this, SpeechesBurning.class);
                startActivity(intent);
                break;
            case R.id.menu_ads:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Remove ads");
                // When either billing resource is empty, the item is consumed without opening the
                // purchase screen.
                if (getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals("")) return true;
                intent = new Intent(this, CaptainMessengers.class);
                startActivity(intent);
                break;
            case R.id.menu_high:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Marked");
                intent = new Intent(this, HighlightedActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_store:
	    		if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Store");
                helper.openFeature(appContext, "str");
                break;
            case R.id.menu_notes:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Notes");
                intent = new Intent(this, BuildTransgressio.class);
                startActivity(intent);
                break;
            case R.id.menu_video:
		        if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Video");
                helper.openFeature(appContext, "vid");
                break;
            case R.id.menu_fav:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Favorites");
                intent = new Intent(this, AwakeScrabbled.class);
                startActivity(intent);
                break;
            case R.id.menu_rateus:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "Rate Us");
                helper.rateApp(appContext);
                break;
            case R.id.menu_feedback:
                if (analytics != null)
                    analytics.trackEvent(appContext,"Home menu", "Click", "Feedback");
                // The message/rfc822 type and the chooser limit the targets to apps that accept
                // email-style messages. The subject ends with the package name so feedback can be
                // matched to this app.
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + this.getPackageName());
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.feedback_client)));
                break;
            case R.id.menu_share:
                if (analytics != null) analytics.trackEvent(appContext, "Home menu", "Click", "Share app");
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The shared text adds a store link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_share)));
                break;
            // This is the last case, so the missing break does not run into anything else; unknown
            // items still return true.
            case R.id.menu_more:
                if (analytics != null) analytics.trackEvent(appContext,"Home menu", "Click", "More apps");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(intent);
        }
        return true;
    }

    // Shows the exit dialog when back is pressed
    @Override
    public void onBackPressed() {
        // The dialog is cancelable, so back or an outside tap closes it just like the no button,
        // without leaving the app.
        final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bethlehem_covenant, null);
        Button yes = layout.findViewById(R.id.yes);
        Button more = layout.findViewById(R.id.more);
        Button no = layout.findViewById(R.id.no);
        dialog.setContentView(layout);
        dialog.show();
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The extra prompt is considered only when exitCount is positive, the device is
                // online and nothing was purchased. A counter above 1 shows the prompt and leaves
                // the app open when an ad shows. Otherwise the app closes.
                if (exitCount > 0 && helper.isOnline(appContext) && !purchased) {
                    // The cast assumes the application object is an AbominationTheir; nextCounter
                    // supplies the running count that decides whether an interstitial may be
                    // tried.
                    int exitRun = ((AbominationTheir) getApplication()).nextCounter();
                    if (exitRun <= 1 || !helper.showExitInterstitial(exitCount, appContext)) {
                        // setAppActive(false) is called before finishAffinity on every closing
                        // path, so the stored app state is updated before the task's activities
                        // finish.
                        helper.setAppActive(getApplicationContext(), false);
                        finishAffinity();
                    }
                } else {
                    helper.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });
        // Opens the exit URL and then finishes every activity in the task; the browser is started
        // first, so it is already launching when the app closes.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (analytics != null) analytics.trackEvent(appContext, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(intent);
                helper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending request task so it cannot fire while the screen is not in the
        // foreground.
        handler.removeCallbacks(settingsTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish does not return, so the ExtraData handling below still runs in the same call.
        if (helper.shouldFinish(this)) finish();
        // extraData is read from prefs only in onCreate, so each shortcut is handled at most once
        // per instance. An unrecognised value leaves intent null, so both the field and the stored
        // value stay as they are.
        if (extraData != null && !extraData.equals("")) {
            Intent intent = null;
            switch (extraData) {
                case "Daily":
                    intent = new Intent(appContext, FruitsLebanon.class);
                    ArrayList<String> dailyVerse = helper.getDailyVerse(appContext);
                    // An empty daily-verse list still opens FruitsLebanon, just without extras. A
                    // non-empty list must have at least eight entries, ordered as chapter count,
                    // text, book id, book name, verse, chapter, unused, background; the numeric
                    // entries must parse as integers.
                    if (dailyVerse.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyVerse.get(0));
                        String verseText = dailyVerse.get(1);
                        int bookNumber = Integer.parseInt(dailyVerse.get(2));
                        String bookName = dailyVerse.get(3);
                        int verseNumber = Integer.parseInt(dailyVerse.get(4));
                        int chapNumber = Integer.parseInt(dailyVerse.get(5));
                        Integer.parseInt(dailyVerse.get(6));
                        int imgBg = Integer.parseInt(dailyVerse.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", verseText);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verseNumber);
                        intent.putExtra("c_number", chapNumber);
                        intent.putExtra("b_id", bookNumber);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");
                    }
                    break;
                case "Notes":
                    intent = new Intent(appContext, BuildTransgressio.class);
                    break;
                case "Random":
                    intent = new Intent(appContext, FruitsLebanon.class);
                    break;
                case "Favorites":
                    intent = new Intent(appContext, AwakeScrabbled.class);
                    break;
                case "Settings":
                    intent = new Intent(appContext, SpeechesBurning.class);
                    break;
            }
            if (intent != null) {
                // The shortcut is cleared in the field and in prefs only once an intent exists, so
                // it does not fire again on the next resume.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                // NEW_TASK is added because the intent is built from appContext, although here
                // that context is this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the helper's finish check from onResume, so it also applies when the activity
        // only becomes visible again.
        if (helper.shouldFinish(this)) finish();
    }

    // Callback called when a new Loader needs to be created.
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Queries the books of the selected tab
        return new androidx.loader.content.CursorLoader(host, tabFilter, null, null, null, null);
    }

    /**
     * A cursor that is already closed is ignored, and the adapter keeps its previous cursor.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // This swaps the new cursor into the adapter.
        if (!cursor.isClosed()) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // When the loader is being reset, delete the reference to the old data.
        adapter.swapCursor(null);
    }

    /**
     * Extends Handler with the no-argument constructor, so it is bound to the looper of the thread
     * that creates the activity and runs the posted settings task there.
     */
    private static class CongregationHandler extends Handler {

        public CongregationHandler(MinistryCongregation activity) {
            new WeakReference<>(activity);
        }
    }
}
