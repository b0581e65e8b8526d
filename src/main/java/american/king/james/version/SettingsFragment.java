/*
 * Builds the settings screen from an XML resource chosen by API level, hides entries that do not
 * apply to the device or stored flags, and reacts to each preference change by requesting
 * permissions, starting or stopping the toolbar service, switching night mode or rescheduling the
 * daily verse alarm. A TextToSpeech engine is created while the screen is built, and its
 * asynchronous onInit fills the audio language and voice lists. The verse time is picked through
 * TimePickerDialog, which reports back via onTimeSet, or through a spinner dialog on API 21–23.
 * Both routes take the frequency from the daily verses list and pass it to AppUtils.scheduleAlarm.
 * Permission outcomes come back through EasyPermissions callbacks keyed by request codes 25 and
 * 35, and overlay outcomes come back through onActivityResult.
 */
package american.king.james.version;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * True only for API 21 and 22 (LOLLIPOP and LOLLIPOP_MR1), since both bounds are inclusive.
     */
    private static boolean isApi21To22() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive, e.g. start 21 and end 22 accept SDK 21 and 22 and reject 23.
     */
    private static boolean isSdkInRange(int start, int end) {
        final int version = Build.VERSION.SDK_INT;
        return version >= start && version <= end;
    }

    /**
     * Created in onCreatePreferences and usable only after onInit reports SUCCESS. Stopped and
     * shut down in onPause, onDestroyView, onDestroy and onDetach.
     */
    private TextToSpeech tts;
    private SwitchPreference statePref;
    private SwitchPreference locationPref;
    private SwitchPreference overlayPref;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * Mirrors the "modType" value in the AppUtils preferences. It is read when the screen is built
     * and flipped by the night mode handler.
     */
    int nightMode;
    private Context context;
    private Activity activity;
    /**
     * Stored verse time in "H:MM" form, e.g. "19:30". It is refreshed from "verTime" each time it
     * is read.
     */
    private String verseTime;
    private SharedPreferences preferences;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Set when at least one of appUtils.autostartIntents resolves to an activity. It decides
     * whether the autostart switch is shown.
     */
    private boolean autostartFound = false;

    private void showTimePicker() {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        // "0:00" is treated as unset and replaced by the default, so a stored midnight is never
        // offered in the picker.
        verseTime = sh.getString("verTime", appUtils.getDefaultVerseTime());
        if (verseTime.equals("0:00")) {
            verseTime = appUtils.getDefaultVerseTime();
        }
        // Expects exactly one colon with integers on both sides; any other stored text makes
        // parseInt or the index throw.
        final String[] timeParts = verseTime.split(":");
        int minute = Integer.parseInt(timeParts[1]);
        int hour = Integer.parseInt(timeParts[0]);
        // On API 21-23 a spinner-based 12-hour dialog is shown instead of the TimePickerDialog
        if (isApi21To22() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Converts the 24-hour value to the 12-hour spinners, e.g. "19:30" gives hour 7, "PM",
            // hourStr "07" and minuteStr "30"; noon is "12" "PM".
            String timeSet = "AM";
            // Hour 0 stays 0 and is shown as "00" "AM", which the hour list below contains; hour
            // 12 stays "12" with "PM".
            if (hour >= 12) {
                if (hour > 12) hour -= 12;
                timeSet = "PM";
            }

            String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
            String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);

            // Holds the 13 labels "00" to "12", so both the converted midnight ("00") and noon
            // ("12") have a position to select.
            List<String> timeHourList = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String tmpStr = Integer.toString(i);
                if (i < 10) tmpStr = "0"+tmpStr;
                timeHourList.add(tmpStr);
            }
            final ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, timeHourList);

            // The minute labels run "00" to "59", matching the zero-padded minuteStr so that
            // getPosition finds it.
            List<String> timeMinuteList = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String tmpStr = Integer.toString(i);
                if (i < 10) tmpStr = "0"+tmpStr;
                timeMinuteList.add(tmpStr);
            }
            final ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, timeMinuteList);

            List<String> timeSetList = new ArrayList<>();
            timeSetList.add("AM");
            timeSetList.add("PM");
            final ArrayAdapter<String> timeSetAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, timeSetList);

            final Dialog dialog = new Dialog(context, R.style.popupRationaleStyle);
            dialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout promptPanel = (LinearLayout) inflater.inflate(R.layout.time_picker_prompt, null);

            final Spinner hourSpinner = promptPanel.findViewById(R.id.hourSpinner);
            hourSpinner.setAdapter(hourAdapter);
            final Spinner minuteSpinner = promptPanel.findViewById(R.id.minuteSpinner);
            minuteSpinner.setAdapter(minuteAdapter);
            final Spinner timeSetSpinner = promptPanel.findViewById(R.id.timeSpinner);
            timeSetSpinner.setAdapter(timeSetAdapter);
            // The selection works only because the labels built above use the same two-digit
            // padding as hourStr and minuteStr.
            hourSpinner.setSelection(hourAdapter.getPosition(hourStr));
            minuteSpinner.setSelection(minuteAdapter.getPosition(minuteStr));
            timeSetSpinner.setSelection(timeSetAdapter.getPosition(timeSet));

            Button cancel = promptPanel.findViewById(R.id.promptCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button save = promptPanel.findViewById(R.id.promptSave);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the 24-hour time from the spinners, e.g. "07" with "PM" becomes 19
                    // and is scheduled as "19:30"; "12" counts as "00", so "12" "PM" is noon.
                    int parsedHour = Integer.parseInt(hourSpinner.getSelectedItem().toString()) % 12;
                    // The 12-hour to 24-hour example: "12" "AM" becomes 0 and "00" "PM" becomes
                    // 12.
                    if (timeSetSpinner.getSelectedItem().toString().equals("PM")) parsedHour += 12;
                    // A list value of "2" schedules nothing here; the dialog just closes.
                    if (dailyVersesPref.getValue().equals("0")) {
                        // The minute goes in as the spinner's padded text, so 7 PM and 5 minutes
                        // gives "19:05".
                        appUtils.scheduleAlarm(1, parsedHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appUtils.scheduleAlarm(1, parsedHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(promptPanel);
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } else {
            // Uses the 24-hour mode. The chosen time reaches onTimeSet because this fragment is
            // passed as the listener.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            timePickerDialog.show();
        }
    }

    /**
     * Called from onInit once the engine is ready. Fills audioLangPref with every device locale
     * the engine supports, then fills audioVoicesPref with the voices whose locale begins with the
     * chosen language code. On API below 21 the voice list is hidden instead.
     */
    private void populateVoiceLists() {
        List<LanguageEntry> languageLabels = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // isLanguageAvailable returns LANG_AVAILABLE or a higher country/variant code for
            // supported locales and negative codes otherwise, so ">=" keeps every supported level.
            if (tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                // Upper-cases only the first character of the display name; the rest is kept as
                // the locale returns it.
                final String displayName = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                // The entry value is the locale's toString form, such as "en_US", which is what
                // "pref_audio_lang" stores.
                languageLabels.add(new LanguageEntry(String.valueOf(locale), displayName));
            }
        }
        // BY_LABEL orders case-insensitively by the display name, so the entries and values arrays
        // stay paired after sorting.
        Collections.sort(languageLabels, LanguageEntry.BY_LABEL);
        int count = languageLabels.size();
        CharSequence[] languageEntries = new CharSequence[count];
        CharSequence[] languageEntryValues = new CharSequence[languageLabels.size()];
        for (int i = 0; i < count; i++) {
            languageEntries[i] = languageLabels.get(i).label;
            languageEntryValues[i] = languageLabels.get(i).value;
        }
        // With no supported locale, the entries and the enabled state of the list are left as they
        // were.
        if (count > 0) {
            audioLangPref.setEntries(languageEntries);
            audioLangPref.setEntryValues(languageEntryValues);
            audioLangPref.setEnabled(true);
        }

        String defaultLang = preferences.getString("pref_audio_lang", null);
        // A missing value is written through setValue, which persists it, so the voice lookup
        // below and later visits see R.string.tts_lang.
        if (defaultLang == null) {
            defaultLang = getString(R.string.tts_lang);
            audioLangPref.setValue(defaultLang);
        }

        if (tts != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<LanguageEntry> languageVoices = new ArrayList<>();
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
            String currentVoiceLang = sh.getString("pref_audio_lang", getString(R.string.tts_lang));
            // Reduces a locale value to its language part, e.g. "en_US" gives "en", so that voices
            // for every region of that language match.
            if (currentVoiceLang.contains("_")) {
                currentVoiceLang = currentVoiceLang.split("_")[0];
            }
            for (Voice v : tts.getVoices()) {
                if (v.getLocale().toString().startsWith(currentVoiceLang)) {
                    // The stored value packs the voice's name, locale, quality, latency, network
                    // need and features into one string joined by ';'. The list label is the name
                    // alone.
                    String voiceFull = v.getName() + ";" + v.getLocale() + ";" + v.getQuality()
                            + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                    languageVoices.add(new LanguageEntry(voiceFull, v.getName()));
                }
            }

            Collections.sort(languageVoices, LanguageEntry.BY_LABEL);
            int voicesCount = languageVoices.size();
            CharSequence[] languageVoiceEntries = new CharSequence[voicesCount];
            CharSequence[] languageVoiceEntryValues = new CharSequence[languageVoices.size()];
            // Turn raw voice names (e.g. "xx-yy-x-variant" or "xx-yy#variant") into readable labels
            for (int i = 0; i < voicesCount; i++) {
                String voiceLabel = languageVoices.get(i).label;
                // The branches run in turn on the label as rewritten so far. With "#", the part
                // before it must hold a language and region joined by a hyphen: "xx-yy#abc"
                // becomes "xx_YY (" plus the display form of "abc" plus ")".
                if (voiceLabel.contains("#")) {
                    String[] strings = voiceLabel.split("#");
                    String code = strings[1];
                    code = code.replace("_", " ").replace("-", " ");
                    code = appUtils.toDisplayLabel(code);
                    strings = strings[0].split("-");
                    voiceLabel = strings[0] + "_" + strings[1].toUpperCase() + " (" + code + ")";
                }
                // For example, "xx-yy-x-abc-def" splits into "xx-yy" and "abc-def", and becomes
                // "xx_YY (" plus the display form of "abc def" plus ")".
                if (voiceLabel.contains("-x-")) {
                    String[] strings = voiceLabel.split("-x-");
                    String code = strings[1];
                    code = code.replace("-", " ");
                    code = appUtils.toDisplayLabel(code);
                    strings = strings[0].split("-");
                    voiceLabel = strings[0] + "_" + strings[1].toUpperCase() + " (" + code + ")";
                }
                // A remaining hyphenated label is rewritten only when it has two or three parts:
                // "xx-abc" becomes "xx (…)" and "xx-yy-abc" becomes "xx_yy (…)". Any other count
                // is left unchanged.
                if (voiceLabel.contains("-")) {
                    String[] strings = voiceLabel.split("-");
                    String code;
                    if (strings.length == 2) {
                        code = strings[1];
                        code = appUtils.toDisplayLabel(code);
                        voiceLabel = strings[0] + " (" + code + ")";
                    } else if (strings.length == 3) {
                        code = strings[2];
                        code = appUtils.toDisplayLabel(code);
                        voiceLabel = strings[0] + "_" + strings[1] + " (" + code + ")";
                    }
                }
                languageVoiceEntries[i] = voiceLabel;
                // The value keeps the packed voice description even though the label was
                // rewritten.
                languageVoiceEntryValues[i] = languageVoices.get(i).value;
            }
            if (voicesCount > 0) {
                audioVoicesPref.setEntries(languageVoiceEntries);
                audioVoicesPref.setEntryValues(languageVoiceEntryValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            // The Voice API exists only from API 21, so the list is hidden when it is unavailable
            // or when no engine exists.
            audioVoicesPref.setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the registration made in onResume, so the fragment does not receive preference changes
        // between these two calls.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The engine is released here, and onResume does not create a new one.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so changes are handled only while the fragment is
        // resumed or after onCreatePreferences registers.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // R.xml.pref and R.xml.pref_low use different widget classes for some keys, which is why
        // the branches below cast differently.
        addPreferencesFromResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.xml.pref : R.xml.pref_low);
        // onDetach clears context, so a later rebuild falls back to the application context.
        if (context == null) context = AbominationTheir.getAppContext();
        // appUtils.getPreferences holds the app's internal flags ("modType", "state", "find",
        // "toolbar"), while the default preferences hold the values the preference widgets
        // persist.
        final SharedPreferences sharedPreferences = appUtils.getPreferences(context);
        nightMode = sharedPreferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are string resources parsed as ints, so they must hold integer text or
        // parseInt throws.
        final int state = sharedPreferences.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        final int find = sharedPreferences.getInt("find", Integer.parseInt(context.getString(R.string.find)));

        this.locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        final SwitchPreference autoStartPermissionPreference = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");

        // The types have to match the widget type in the loaded XML; a wrong class
        // would throw ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final SwitchPreference toolbarPref = findPreference("pref_toolbar");
            final SwitchPreference callerPref = findPreference("pref_caller");
            final SwitchPreference nightModePref = findPreference("pref_night_mode");
            // A stored "toolbar" flag of 0 hides the toolbar switch entirely.
            if (toolbarPref != null && sharedPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0)
                toolbarPref.setVisible(false);

            // A "state" flag of 0 hides the caller switch together with the two permission
            // switches that only serve it.
            if (state == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModePref != null) nightModePref.setChecked(true);
            }
        } else {
            final CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
            final CheckBoxPreference callerPref = findPreference("pref_caller");
            final CheckBoxPreference nightModePref = findPreference("pref_night_mode");
            if (toolbarPref != null && sharedPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0)
                toolbarPref.setVisible(false);

            if (state == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModePref != null) nightModePref.setChecked(true);
            }
        }

        // Below API 23 permissions are granted at install time, so every permission switch and its
        // category are hidden.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (locationPref != null) locationPref.setVisible(false);
            if (statePref != null) statePref.setVisible(false);
            if (overlayPref != null) overlayPref.setVisible(false);
            if (autoStartPermissionPreference != null) autoStartPermissionPreference.setVisible(false);
            final PreferenceCategory permissionPreferenceCategory = findPreference("pref_permissions");
            if (permissionPreferenceCategory != null) permissionPreferenceCategory.setVisible(false);
        } else {
            // A "find" flag of 0 hides the location switch.
            if (find == 0) {
                locationPref.setVisible(false);
            }
        }

        // The switch is shown only when at least one vendor settings intent resolves on this
        // device. The first match is enough, so the loop stops there.
        for (final Intent intent : appUtils.autostartIntents) {
            final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                autostartFound = true;
                break;
            }
        }

        if (autoStartPermissionPreference != null) {
            if (autostartFound) {
                autoStartPermissionPreference.setVisible(true);
            } else {
                autoStartPermissionPreference.setVisible(false);
            }
        }

        // Clears the notification with id 3010 each time the screen is built.
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(3010);
        }

        // Requests the "com.google.android.tts" engine package with the application context.
        // Initialisation is asynchronous and completes in onInit.
        tts = new TextToSpeech(AbominationTheir.getAppContext(), this, "com.google.android.tts");
        tracker.trackScreen(activity, "Settings");

        // This registration happens on every rebuild as well as in onResume; onPause removes the listener.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference dateFilterBtn = findPreference("btnDateFilter");
        if (dateFilterBtn != null) {
            dateFilterBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showTimePicker();
                    // Returning false leaves the click unconsumed, so the preference's default
                    // handling still runs after the picker opens.
                    return false;
                }
            });
        }

        Preference subscribeButton = findPreference("pref_subscribe");
        if (subscribeButton != null) {
            subscribeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onPreferenceClick(final Preference preference) {
                    tracker.trackEvent(context, "Preferences", "Button", "Subscribe");
                    startActivity(new Intent(activity, SubscribeActivity.class));
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * Request code 25 belongs to the location request and 35 to the phone state request made in
     * onSharedPreferenceChanged. Any other code only shows the toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.trackEvent(context, "Permission", "Location", "Denied");
                // Writes false and unchecks the widget, so the stored value and the switch both
                // reflect the refusal.
                preferences.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                tracker.trackEvent(context, "Permission", "State", "Denied");
                preferences.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after the overlay settings screen opened by appUtils.requestOverlayPermission returns,
     * and for any other request code. If overlays are still not allowed, the switch is reset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            preferences.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The preference is already true when the request is made, so a grant only needs to be
     * recorded.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                tracker.trackEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for use after the preferences are built. onDetach clears it, while activity is not
        // cleared.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onInit(int result) {
        // The voice lists are filled only on a successful engine start; on failure they keep their
        // XML state.
        if (result == TextToSpeech.SUCCESS) populateVoiceLists();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsDenied for denied permissions and
        // onPermissionsGranted for granted ones.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each key is checked on its own, so one call handles only the branch for the changed key.
     * Permission switches default to true when read here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The app's internal preferences, separate from the sharedPreferences passed in, receive
        // "chinesePermission" and "modType" below.
        SharedPreferences sharedLocalPreferences = appUtils.getPreferences(AbominationTheir.getAppContext());
        if (key.equals("pref_perm_location")) {
            if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                boolean canLocate = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (!canLocate) {
                    // Asks only when the permission is missing. Code 25 routes the answer to
                    // onPermissionsDenied or onPermissionsGranted.
                    EasyPermissions.requestPermissions(appUtils.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                // Turning the switch off does not remove a granted permission; the message shown
                // instead is R.string.revoke_permissions.
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                boolean canPhoneState = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
                if (!canPhoneState) {
                    // Code 35 identifies this request in the EasyPermissions callbacks.
                    EasyPermissions.requestPermissions(appUtils.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                // The outcome is checked in onActivityResult, not here.
                appUtils.requestOverlayPermission(context, this);
            }
        }

        // Fires whenever the switch changes in either direction. It opens the first vendor
        // settings screen that resolves and then records "chinesePermission" as 1.
        if (key.equals("pref_perm_autostart")) {
            for (final Intent intent : appUtils.autostartIntents) {
                final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    sharedLocalPreferences.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // Reads the state through appUtils rather than from the changed value, then stops or
            // starts ToolbarService to match.
            final boolean show = appUtils.isToolbarEnabled(context);
            if (!show) {
                context.stopService(new Intent(context, ToolbarService.class));
            } else {
                appUtils.startToolbarService(context);
            }
            tracker.trackEvent(context, "Preferences", "Toolbar", String.valueOf(show));
        }

        // Shows or hides the phone state and overlay switches to follow the caller switch; the
        // default is true.
        if (key.equals("pref_caller")) {
            final boolean callNotificationSettingsEnabled = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null)
                statePref.setVisible(callNotificationSettingsEnabled);
            if (overlayPref != null)
                overlayPref.setVisible(callNotificationSettingsEnabled);
        }

        if (key.equals("pref_night_mode")) {
            // Toggles from the field, not the new switch value. Any mode other than MODE_NIGHT_NO,
            // such as follow-system, switches to NO, and NO switches to YES.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // Persists the new mode under "modType", which onCreatePreferences reads to check the
            // switch.
            sharedLocalPreferences.edit().putInt("modType", nightMode).apply();
            tracker.trackEvent(AbominationTheir.getAppContext(), "Preferences", "Action", "NightMode");
        }

        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Writes the list's current value back under its own key, only on API 21 and
                    // above.
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }
        }

        // Reschedules with the stored time and the new frequency, e.g. "19:05" with value "1"
        // passes "19:5" and "week". Value "2" passes "never", and any other value schedules
        // nothing.
        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                final String[] timeParts;
                int hour;
                int min;
                verseTime = sharedPreferences.getString("verTime", appUtils.getDefaultVerseTime());
                if (verseTime.equals("0:00")) {
                    verseTime = appUtils.getDefaultVerseTime();
                }
                timeParts = verseTime.split(":");
                min = Integer.parseInt(timeParts[1]);
                hour = Integer.parseInt(timeParts[0]);
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        appUtils.scheduleAlarm(1, hour + ":" + min, context, "day", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                        tracker.trackEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        appUtils.scheduleAlarm(1, hour + ":" + min, context, "week", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                        tracker.trackEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        tracker.trackEvent(context, "Alarm", "Set", "never");
                        appUtils.scheduleAlarm(1, hour + ":" + min, context, "never", "JerusalemGreatly", AlarmManager.RTC, "verTime");
                        break;
                }
            }
        }
    }

    /**
     * Receives the 24-hour time from TimePickerDialog. The minute is unpadded, e.g. 19 and 5 give
     * "19:5". A list value of "2" schedules nothing.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
            appUtils.scheduleAlarm(1, hour + ":" + minute, context, "day", "JerusalemGreatly", AlarmManager.RTC, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appUtils.scheduleAlarm(1, hour + ":" + minute, context, "week", "JerusalemGreatly", AlarmManager.RTC, "verTime");
        }
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    /**
     * Clearing context makes onCreatePreferences fall back to the application context if the
     * screen is built again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Pairs a stored entry value with the label shown in a ListPreference. Only BY_LABEL is used
     * for ordering.
     */
    static class LanguageEntry implements Comparable<LanguageEntry> {
        /**
         * Upper-casing before compareToIgnoreCase makes the order ignore case, e.g. "english" and
         * "English" compare equal.
         */
        public static Comparator<LanguageEntry> BY_LABEL = new Comparator<LanguageEntry>() {
            @Override
            public int compare(LanguageEntry first, LanguageEntry second) {
                return first.getLabel().toUpperCase().compareToIgnoreCase(second.getLabel().toUpperCase());
            }
        };

        /**
         * Locale string or packed voice description, used as the list's entry value.
         */
        private String value;
        private String label;

        LanguageEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(LanguageEntry languageEntry) {
            return 0;
        }

        public String getLabel() {
            return label;
        }

    }
}
