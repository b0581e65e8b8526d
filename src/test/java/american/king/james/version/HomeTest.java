/*
 * Robolectric tests of the home screen: its menu destinations, the store and video items gated on
 * stored addresses, night mode, the exit dialog with its interstitial, and counting runs started
 * from the intro. The home helper builds the screen through an ActivityController kept in a field,
 * so tests can drive its lifecycle and the @After method can destroy whatever is still alive.
 * Night mode is a process-wide default that recreates screens, so close() sets day mode and idles
 * before destroying. Intents a screen starts are read back with next(), which takes them off the
 * shadow's queue one at a time.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private ActivityController<MinistryCongregation> controller;

    /**
     * A non-null referrer goes into the "Ref" extra; passing "IntroActivity" is what makes the
     * screen count the run, while null leaves the count alone.
     */
    private MinistryCongregation home(String referrer) {
        Intent intent = new Intent(context, MinistryCongregation.class);
        if (referrer != null) intent.putExtra("Ref", referrer);
        // setup() takes the screen through create, start, resume and visible, so menus and dialogs
        // work at once.
        controller = Robolectric.buildActivity(MinistryCongregation.class, intent).setup();
        return controller.get();
    }

    @After
    public void close() {
        // As in SettingsTest: back to the app's day mode, with the screens of earlier tests
        // recreated now.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        shadowOf(Looper.getMainLooper()).idle();
        // Tests that destroyed the controller themselves are skipped here, so the same activity is
        // not destroyed twice.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        Screens.settle();
    }

    /**
     * Each call removes the returned intent from the queue, so successive calls after successive
     * clicks see each click's intent in turn.
     */
    private static Intent next(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String started(android.app.Activity screen) {
        return next(screen).getComponent().getClassName();
    }

    @Test
    public void theHomeMenuOpensTheScreensAndLinks() {
        MinistryCongregation home = home(null);
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_settings));
        assertEquals(SpeechesBurning.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.menu_notes);
        assertEquals(BuildTransgressio.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.menu_high);
        assertEquals(HighlightedActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        assertEquals(AwakeScrabbled.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        assertEquals(CaptainMessengers.class.getName(), started(home));

        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), next(home).getData());
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        // Feedback opens a chooser; the mail intent is the one wrapped in its EXTRA_INTENT, and
        // its first address must be R.string.email.
        Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(home).clickMenuItem(R.id.menu_share);
        // The share text must carry the app's own store id.
        assertTrue(next(home).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("id=" + context.getPackageName()));
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(Uri.parse(context.getString(R.string.exit_url)), next(home).getData());
    }

    @Test
    public void storeAndVideoShowOnlyWithTheirAddressAndOpenIt() {
        MinistryCongregation home = home(null);
        // A fresh MenuBuilder is inflated for each check, because item visibility is decided when
        // the menu is created from the stored preferences.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());

        // Storing an address under "str" is what makes the store item appear; with no "vid" value
        // the video item stays hidden.
        appUtils.getPreferences(context).edit().putString("str", "http://localhost:8089/a/store.html").apply();
        menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
        home.onOptionsItemSelected(menu.findItem(R.id.menu_store));
        // The store page is started through the application context, so the test reads it from the
        // application's shadow, not the activity's.
        assertEquals(Uri.parse("http://localhost:8089/a/store.html"), shadowOf(context).getNextStartedActivity().getData());
    }

    @Test
    public void nightAndDaySwitchTheModeAndRecreate() {
        MinistryCongregation home = home(null);
        shadowOf(home).clickMenuItem(R.id.menu_night);
        // The choice is stored under "modType" and also set as the app-wide default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, appUtils.getPreferences(context).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Idling lets the pending recreate happen; controller.get() then returns the new instance,
        // which must differ from the old one.
        shadowOf(Looper.getMainLooper()).idle();
        MinistryCongregation night = controller.get();
        assertTrue(night != home);
        MenuBuilder menu = new MenuBuilder(night);
        night.onCreateOptionsMenu(menu);
        assertEquals(context.getString(R.string.menu_day), menu.findItem(R.id.menu_night).getTitle().toString());

        // The verse screen is dark with light text; a marked verse keeps dark text on its light tint.
        VerseStore store = new VerseStore(context);
        store.open();
        try (Cursor verses = store.getVerses(43, 3)) {
            verses.moveToPosition(15);
            store.setMark(verses.getString(0), context.getResources().getColor(R.color.wworshipBrought));
        }
        ResurrectionSaid chapter = Screens.start(ResurrectionSaid.class, appUtils.chapterIntent(context, "John", 3, 43, 0, 21, 0));
        ListView list = chapter.findViewById(android.R.id.list);
        Screens.waitForRows(list, 37);
        View row = Screens.row(list, 2);
        // Luminance below 0.1 is read as dark and above 0.5 as light: ordinary rows get a dark
        // background with light text, the marked row keeps dark text.
        assertTrue(ColorUtils.calculateLuminance(((ColorDrawable) row.getBackground()).getColor()) < 0.1);
        assertTrue(ColorUtils.calculateLuminance(((TextView) row.findViewById(R.id.ver_texto)).getCurrentTextColor()) > 0.5);
        assertTrue(ColorUtils.calculateLuminance(((TextView) Screens.row(list, 16).findViewById(R.id.ver_texto)).getCurrentTextColor()) < 0.1);

        // Choosing the same item again from the night screen stores day mode.
        night.onOptionsItemSelected(menu.findItem(R.id.menu_night));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, appUtils.getPreferences(context).getInt("modType", 0));
    }

    /**
     * Finds a button by id inside the most recently shown dialog, which is the exit dialog after a
     * back press.
     */
    private Button exitButton(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theExitDialogClosesTheAppOrStaysOrShowsMore() {
        MinistryCongregation home = home(null);
        // Back opens the exit dialog; "no" dismisses it and the screen keeps running.
        home.onBackPressed();
        exitButton(R.id.no).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // "more" opens the exit address, finishes the screen and sets the app-wide finish flag.
        exitButton(R.id.more).performClick();
        assertEquals(Uri.parse(context.getString(R.string.exit_url)), next(home).getData());
        assertTrue(home.isFinishing());
        assertTrue(appUtils.shouldFinish(home));
        controller.pause().stop().destroy();

        // The app is marked active again before the next home screen is built, so the second round
        // starts from an active app.
        appUtils.setAppActive(context, true);
        MinistryCongregation again = home(null);
        again.onBackPressed();
        exitButton(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertTrue(appUtils.shouldFinish(again));
        controller.pause().stop().destroy();
        // Closed so, a home screen that comes up again finishes itself.
        assertTrue(home(null).isFinishing());
    }

    @Test
    public void fromTheThirdExitTheExitInterstitialIsAskedForAndWithNoAdTheAppCloses() {
        AbominationTheir.admobEnabled = true;
        try {
            MinistryCongregation home = home(null);
            // Two exits earlier in this run.
            ((AbominationTheir) home.getApplication()).nextCounter();
            ((AbominationTheir) home.getApplication()).nextCounter();
            // The one-shot ad-free flag shows that the interstitial was asked for: asking clears it.
            appUtils.setAdFree(context, "1");
            // "yes" on the exit dialog must first ask for the interstitial, and the cleared
            // ad-free flag proves that it did.
            home.onBackPressed();
            exitButton(R.id.yes).performClick();
            assertFalse(appUtils.isAdFree(context));
            // The stand-in has no ad to show, so the app closes.
            assertTrue(home.isFinishing());
            assertTrue(appUtils.shouldFinish(home));
        } finally {
            AbominationTheir.admobEnabled = false;
        }
    }

    @Test
    public void runsFromTheLauncherAreCountedSetTheAlarmAndAskForARating() {
        // A run from the intro counts to 1 in "numRun", stores "isAlarm" as 1, schedules an alarm
        // and starts ToolbarService.
        home("IntroActivity");
        assertEquals(1, appUtils.getPreferences(context).getInt("numRun", 0));
        assertEquals(1, appUtils.getPreferences(context).getInt("isAlarm", 0));
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(ToolbarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        controller.pause().stop().destroy();

        // A home screen opened without the referrer leaves "numRun" at 1.
        home(null);
        assertEquals(1, appUtils.getPreferences(context).getInt("numRun", 0));
        controller.pause().stop().destroy();

        // Clearing the dialog record first shows that the second counted run prompts for nothing.
        ShadowDialog.reset();
        home("IntroActivity");
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
        // On the third counted run "numRun" reaches 3 and the rating prompt appears; its positive
        // button opens the app's store page.
        home("IntroActivity");
        assertEquals(3, appUtils.getPreferences(context).getInt("numRun", 0));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), shadowOf(context).getNextStartedActivity().getData());

        ShadowDialog.reset();
        // Tapping the title in the action bar's custom view also opens a dialog.
        controller.get().getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
