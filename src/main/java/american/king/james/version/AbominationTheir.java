/*
 * Sets up app-wide state when the Android process starts and holds static flags, counters and the
 * last location for other code to read and change. onCreate enables vector drawables from
 * resources, stores the application context for getAppContext, and clears a hidden menu-key flag
 * through reflection. On Android P and later, it gives non-main processes their own WebView data
 * directory.
 */
package american.king.james.version;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Process;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import core.app.BaseApplication;

import java.lang.reflect.Field;

public class AbominationTheir extends BaseApplication {

    private int introStep, counter;
    public static int launchCount, interstitialMode, admobAdRetries, facebookAdRetries, sizeJ;
    public static boolean admobEnabled, facebookEnabled, admobAdLoaded, flagN, flagO, flagP;

    private static Context appContext;
    public static Location lastLocation;

    /**
     * Matches this process's pid against the running processes. Returns null if the context is
     * null, the activity manager is missing, or no entry matches.
     */
    private String findCurrentProcessName(Context context) {
        if (context == null)
            return null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
                if (processInfo.pid == Process.myPid())
                    return processInfo.processName;
        }

        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void setIntroStep(int introStep) {
        this.introStep = introStep;
    }

    public int getIntroStep() {
        return introStep;
    }

    /**
     * Returns the value before incrementing, so the first call gives 0 and the next gives 1.
     */
    public int nextCounter() {

        return counter++;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // getAppContext returns null until this assignment runs.
        appContext = getApplicationContext();

        try {
            ViewConfiguration configuration = ViewConfiguration.get(this);

            // Pretend there is no hardware menu key so the overflow menu is always shown
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(configuration, false);
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = findCurrentProcessName(this);
            // The main process is named after the package, so only other processes get a suffix.
            if (!getPackageName().equals(processName)) // Secondary processes need their own WebView data directory
                WebView.setDataDirectorySuffix(processName);
        }
    }
}
