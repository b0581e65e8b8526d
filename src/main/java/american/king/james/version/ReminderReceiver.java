/*
 * Reschedules the app's reminder through AppUtils whenever a broadcast with a non-null action
 * arrives and the reminder setting is enabled.
 */
package american.king.james.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            AppUtils appUtils = AppUtils.INSTANCE;
            if (appUtils.isReminderEnabled(context)) {
                appUtils.scheduleReminder(context);
            }
        }
    }
}
