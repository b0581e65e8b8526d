/*
 * Robolectric tests of the settings screen and of the receivers and service it controls:
 * permission switches, system screens, night mode, the toolbar service, the daily-verse alarm and
 * notification, and the speech lists. Each test that needs the screen calls settings(), which
 * keeps the controller and activity in fields. The @After method dayMode resets the static night
 * mode, runs pending main-looper work, destroys the screen and waits on Screens.settle, so no
 * test's work reaches the next. Results are read from Robolectric shadows: requested permissions,
 * started activities and services, scheduled alarms, toasts and notifications. Some keys are read
 * from the default preferences and others from AppUtils.INSTANCE.getPreferences.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Switches and lists store their values here under their preference keys, as the location and
     * daily-verse checks show.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Set by settings() and left null in tests that never build the settings screen; dayMode
     * checks the controller for null before tearing it down.
     */
    private SpeechesBurning screen;
    private ActivityController<SpeechesBurning> controller;

    /**
     * setup() runs create, start and resume, and the fragment is then looked up in
     * android.R.id.content. A second call replaces both fields, so only the latest screen is torn
     * down after the test.
     */
    private SettingsFragment settings() {
        controller = Robolectric.buildActivity(SpeechesBurning.class, new Intent(context, SpeechesBurning.class)).setup();
        screen = controller.get();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The shadow of this service lists the alarms that the settings and receivers schedule.
     */
    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(AlarmManager.class);
    }

    /**
     * Location goes through a runtime request, phone state through an existing grant, overlay
     * through a system settings screen, and pref_caller hides the last two.
     */
    @Test
    public void aPermissionSwitchAsksAndADenialSwitchesItOff() {
        SettingsFragment settings = settings();
        SwitchPreference location = settings.findPreference("pref_perm_location");
        location.setChecked(true);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is handed straight to the fragment. The stored value is then read with true
        // as its default, so a false result means false was written, not that the key is missing.
        settings.onRequestPermissionsResult(25, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(location.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_location", true));
        assertEquals(context.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());

        SwitchPreference state = settings.findPreference("pref_perm_state");
        // With the grant in place beforehand, switching on needs no request, and switching off
        // ends with the revoke_permissions toast.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        state.setChecked(true);
        state.setChecked(false);
        assertEquals(context.getString(R.string.revoke_permissions), ShadowToast.getTextOfLatestToast());

        settings.<SwitchPreference>findPreference("pref_perm_overlay").setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());

        // Turning the caller switch off hides both the phone-state and the overlay switches.
        settings.<SwitchPreference>findPreference("pref_caller").setChecked(false);
        assertFalse(state.isVisible());
        assertFalse(settings.<SwitchPreference>findPreference("pref_perm_overlay").isVisible());
    }

    @Test
    public void theAutostartSwitchShowsOnlyWhenAMakersScreenResolves() {
        // With no matching activity installed, the switch is hidden.
        assertFalse(settings().findPreference("pref_perm_autostart").isVisible());

        ComponentName autostart = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        // The switch is shown only if this component resolves when the screen is built, so a new
        // screen is built after the component is added.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(autostart);
        SwitchPreference switchPreference = settings().findPreference("pref_perm_autostart");
        assertTrue(switchPreference.isVisible());
        switchPreference.setChecked(true);
        // Checking the switch starts that exact component.
        assertEquals(autostart, shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void nightModeFlipsAndIsStored() {
        SettingsFragment settings = settings();
        settings.<SwitchPreference>findPreference("pref_night_mode").setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The AppCompatDelegate constant itself is stored under "modType".
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppUtils.INSTANCE.getPreferences(context).getInt("modType", 0));
    }

    @After
    public void dayMode() {
        // The night mode is a static field that outlives each test: it goes back to day, the app's
        // own default, and the screens of earlier tests are recreated now, not in a later test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Runs the main-looper work that the night mode change queued while the screen still
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        // pause, stop and destroy in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // Waits until the loader pool is idle.
        Screens.settle();
    }

    @Test
    public void theToolbarSwitchStopsAndStartsTheToolbar() {
        SettingsFragment settings = settings();
        SwitchPreference toolbar = settings.findPreference("pref_toolbar");
        toolbar.setChecked(false);
        // The shadow records stopped and started services in order, and getNext returns the oldest
        // not yet taken.
        assertEquals(ToolbarService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        toolbar.setChecked(true);
        assertEquals(ToolbarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theDailyVerseListAndTimeScheduleTheAlarm() {
        SettingsFragment settings = settings();
        ListPreference daily = settings.findPreference("pref_daily_verses");
        // Per the checks below, "1" repeats every seven days, "0" every day and "2" schedules
        // nothing.
        daily.setValue("1");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());

        daily.setValue("0");
        // The picker argument is null here, so the fragment's onTimeSet must not read it. The time
        // is stored as "6:45", with the hour not padded.
        settings.onTimeSet((TimePicker) null, 6, 45);
        assertEquals("6:45", defaults.getString("verTime", null));
        alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger time is read in the default time zone, which must show 6:45 on whatever day
        // it falls.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(java.util.Calendar.MINUTE));
        // The alarm's PendingIntent is aimed at the JerusalemGreatly receiver.
        assertEquals(JerusalemGreatly.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        daily.setValue("2");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        settings.findPreference("btnDateFilter").performClick();
        // Only the opening of some dialog is checked, not its kind.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSpeechListsHoldTheEnginesLanguagesAndVoices() {
        // Availability and voices are set before the screen is built, so the shadow engine that
        // the fragment creates reports them.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-abc", Locale.FRANCE, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        SettingsFragment settings = settings();
        ListPreference voices = settings.findPreference("pref_audio_voices");
        // An engine that failed to start fills no list.
        settings.onInit(TextToSpeech.ERROR);
        assertFalse(Arrays.asList(voices.getEntries()).contains("en_US (Sfg)"));
        settings.onInit(TextToSpeech.SUCCESS);
        // The engine's languages, with and without a country.
        ListPreference languages = settings.findPreference("pref_audio_lang");
        // Both "en" and "en_US" are offered, and "English" is among the display names.
        assertTrue(Arrays.asList(languages.getEntryValues()).containsAll(Arrays.asList("en", "en_US")));
        assertTrue(Arrays.asList(languages.getEntries()).contains("English"));
        // Only the en_US voice is listed, so the French voice is left out. Its entry is "en_US
        // (Sfg)", and its value begins with the voice name and locale joined by semicolons.
        assertEquals(Collections.singletonList("en_US (Sfg)"), Arrays.asList(voices.getEntries()).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg;en_US;"));

        // The reading voice takes a picked language with its country.
        languages.setValue("en_US");
        // The chapter screen creates its own TextToSpeech, which is the last instance the shadow
        // saw.
        Screens.start(ResurrectionSaid.class, AppUtils.INSTANCE.chapterIntent(context, "Genesis", 1, 1, 0, 50, 0));
        ShadowTextToSpeech reading = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Firing that engine's init listener with SUCCESS makes the screen apply the stored
        // pref_audio_lang, and en_US becomes Locale.US.
        reading.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, reading.getCurrentLanguage());
    }

    @Test
    public void subscribeOpensTheServersSubscriptionPage() {
        settings().findPreference("pref_subscribe").performClick();
        Intent subscribe = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // SubscribeActivity loads the page in a WebView that is the first child of the content
        // view. The address is server_url, then "a/", then the package name and ".subscribe.html".
        SubscribeActivity page = Screens.start(SubscribeActivity.class, subscribe);
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.server_url) + "a/" + context.getPackageName() + ".subscribe.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theDailyVerseIsTheSameAllDayAndItsNotificationOpensIt() {
        // The verse is a list of eight strings. A second call on the same day returns an equal
        // list.
        java.util.ArrayList<String> verse = AppUtils.INSTANCE.getDailyVerse(context);
        assertEquals(8, verse.size());
        assertEquals(verse, AppUtils.INSTANCE.getDailyVerse(context));

        // The receiver is given an empty intent, so posting the notification does not depend on
        // any extra.
        new JerusalemGreatly().onReceive(context, new Intent());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification is looked up under the id that this receiver posts with.
        Notification notification = shadowOf(manager).getNotification(3010);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(verse.get(1)));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ResurrectionSaid.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("Daily", 0));
        // The content intent opens ResurrectionSaid with Daily set to 1 and Ver set to element 4
        // parsed as an int.
        assertEquals(Integer.parseInt(verse.get(4)), open.getIntExtra("Ver", 0));

        // Opening the chapter cancels the notification and stores element 5 under "last" followed
        // by element 3.
        ResurrectionSaid chapter = Screens.start(ResurrectionSaid.class, open);
        assertNull(shadowOf(manager).getNotification(3010));
        assertEquals(verse.get(5), AppUtils.INSTANCE.getPreferences(context).getString("last" + verse.get(3), null));
    }

    @Test
    public void afterABootTheReminderIsScheduledAgainUnlessItIsOff() {
        // With no daily-verses value stored, a boot schedules the reminder again.
        new ReminderReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

        defaults.edit().putString("pref_daily_verses", "2").apply();
        // Earlier alarms are cleared first, so a leftover alarm cannot make the null check fail.
        shadowOf(alarms()).getScheduledAlarms().clear();
        new ReminderReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void theToolbarShowsItsActionsAndEachOpensItsScreen() {
        // startCommand runs onStartCommand with start id 1, after which the service shows as
        // foreground with five actions and the ongoing flag.
        ToolbarService service = Robolectric.buildService(ToolbarService.class, new Intent(context, ToolbarService.class)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(5, notification.actions.length);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The third action's intent is fed straight into onStartCommand, with the next start id,
        // rather than being sent as a PendingIntent.
        Intent notes = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        service.onStartCommand(notes, 0, 2);
        // The action stores "Notes" under "ExtraData" and starts MinistryCongregation, which in
        // turn starts BuildTransgressio.
        assertEquals("Notes", AppUtils.INSTANCE.getPreferences(context).getString("ExtraData", null));
        Intent home = shadowOf(context).getNextStartedActivity();
        assertEquals(MinistryCongregation.class.getName(), home.getComponent().getClassName());

        MinistryCongregation screen = Screens.start(MinistryCongregation.class, home);
        assertEquals(BuildTransgressio.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
