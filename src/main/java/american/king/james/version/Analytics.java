package american.king.james.version;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage analytics. There is no analytics service behind it, so each hit is written to the log
 * with its fields.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
    }

    public void trackScreen(Activity activity, String name) {
        Log.i(TAG, "screen name=" + name + " activity=" + activity.getClass().getSimpleName());
    }
}
