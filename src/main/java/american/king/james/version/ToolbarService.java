/*
 * A foreground service that both shows and answers the notification toolbar. Each button's pending
 * intent starts this service again, with the button's name as an extra. onStartCommand saves that
 * name and starts the home screen, then rebuilds and re-posts the ongoing notification.
 * START_STICKY lets the system restart the service with a null intent, which only re-posts the
 * notification.
 */
package american.king.james.version;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The notification toolbar: an ongoing notification with Daily, Random, Notes, Favorites and
 * Settings. Each stores its name as "ExtraData" in the app preferences and brings up the home
 * screen, which opens that screen.
 */
public class ToolbarService extends Service {

    private static final String CHANNEL = "toolbar";
    /**
     * The notification id, kept apart from the 3010 used by the daily verse.
     */
    private static final int NOTIFICATION = 3020;
    private static final String EXTRA = "ExtraData";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service. A plain start
        // without the extra also skips launching the home screen.
        String extraData = intent == null ? null : intent.getStringExtra(EXTRA);
        if (extraData != null) {
            AppUtils.INSTANCE.getPreferences(this).edit().putString(EXTRA, extraData).apply();
            // Opened from here, the app is in use again even if it was closed from the exit dialog.
            AppUtils.INSTANCE.setAppActive(this, true);
            Intent home = new Intent(this, MinistryCongregation.class);
            // NEW_TASK is needed to start an activity from a service. CLEAR_TOP removes anything
            // above an existing home screen.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing toolbar silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.title))
                .setOngoing(true)
                .addAction(0, getString(R.string.toolbar_daily), action("Daily", 1))
                .addAction(0, getString(R.string.toolbar_random), action("Random", 2))
                .addAction(0, getString(R.string.notes), action("Notes", 3))
                .addAction(0, getString(R.string.toolbar_favorites), action("Favorites", 4))
                .addAction(0, getString(R.string.settings), action("Settings", 5));
        // Called on every start, so each button tap re-posts the same notification under id 3020
        // and keeps the service in the foreground.
        startForeground(NOTIFICATION, notification.build());
        return START_STICKY;
    }

    private PendingIntent action(String extraData, int requestCode) {
        // The intent targets this service, so a tap comes back through onStartCommand.
        Intent intent = new Intent(this, ToolbarService.class).putExtra(EXTRA, extraData);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The distinct request codes 1 to 5 keep the five pending intents apart. With a shared
        // code, UPDATE_CURRENT would make every button carry the most recently set extra.
        return PendingIntent.getService(this, requestCode, intent, flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
