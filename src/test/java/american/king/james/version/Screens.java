package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: start screens, wait for loaders and requests that work on their own threads, and
 * use list rows and messages as the user would.
 */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Material's snackbar manager is a static singleton: a snackbar left by an earlier test,
        // whose timeout was dropped with that test's messages, would hold up every later one.
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the loads of the test's screens end and be delivered, so that none of this test's work
     * reaches the main looper of the next test. Called after each test.
     */
    static void settle() {
        try {
            Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor loads = (ThreadPoolExecutor) field.get(null);
            waitFor(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the list to hold count rows, the header included.
     */
    static void waitForRows(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /**
     * The row at a list position, scrolled into sight.
     */
    static View row(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Long-presses a list row and returns the verse menu that opens.
     */
    static ListView menu(ListView list, int position) {
        assertTrue(list.showContextMenuForChild(row(list, position)));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static MenuItem item(ListView menu, int id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            if (item.getItemId() == id) return item;
        }
        return null;
    }

    /**
     * Long-presses a list row and picks an item of the verse menu.
     */
    static void pick(ListView list, int position, int id) {
        ListView menu = menu(list, position);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no such item in the verse menu");
    }

    /**
     * Waits until the screen's snackbar shows the text. Snackbars replace each other with
     * animations, so the clock runs on while it waits.
     */
    static void showsMessage(Activity activity, String expected) {
        String shown = null;
        for (int i = 0; i < 60 && !expected.equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            shown = text == null ? null : text.getText().toString();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, shown);
    }
}
