/*
 * A broadcast receiver that reads the day's verse from AppUtils.getDailyVerse, creates the
 * notification channel where the platform needs one, and posts a notification whose tap intent
 * comes from AppUtils.chapterIntent.
 */
package american.king.james.version;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * Woken by the daily-verse alarm: posts notification 3010 with the verse of the day. Its tap
 * opens the verse screen at that verse, as the daily verse.
 */
public class JerusalemGreatly extends BroadcastReceiver {

    private static final String CHANNEL = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils appUtils = AppUtils.INSTANCE;
        ArrayList<String> verse = appUtils.getDailyVerse(context);
        // An empty list means no verse, so nothing is posted. The fixed indexes below expect at
        // least six strings, with the chapter and verse number stored as decimals.
        if (verse.isEmpty()) return;
        String bookName = verse.get(3);
        int chapter = Integer.parseInt(verse.get(5));
        int number = Integer.parseInt(verse.get(4));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating a channel that already exists only
            // updates its name, so this runs on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = appUtils.chapterIntent(context, bookName, chapter, Integer.parseInt(verse.get(2)), number,
                Integer.parseInt(verse.get(0)), 1);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP removes
        // activities above an existing instance of the target.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT makes the pending intent under request code 3010 carry today's extras
        // instead of keeping an earlier day's. FLAG_IMMUTABLE exists only from API 23, hence the
        // version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        String reference = bookName + " " + chapter + ":" + number;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.daily_verse_title))
                .setContentText(reference + " " + verse.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reference + "\n" + verse.get(1)))
                .setContentIntent(PendingIntent.getActivity(context, 3010, open, flags))
                .setAutoCancel(true);
        // Reusing id 3010 replaces an earlier daily notification that is still showing, rather
        // than adding a second one.
        manager.notify(3010, notification.build());
    }
}
