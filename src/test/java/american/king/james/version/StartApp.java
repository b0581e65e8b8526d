/*
 * Runs as a Robolectric test so that the app, its manifest and its resources are loaded as on a
 * device. start() follows the launch intent the package manager returns, then the activity that
 * the intro's button starts, building each by the class named in its intent's component. Native
 * graphics mode lets draw() render real pixels from each activity's decor view. LocalServer is
 * opened by try-with-resources, so it closes even if a step fails.
 */
package american.king.james.version;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the app's launcher activity from the manifest as Android
 * would, goes on from the intro to the home screen, and draws each screen to a PNG under target/.
 * The app's server replacement runs meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (LocalServer ignored = LocalServer.start()) {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Which activity opens depends only on the manifest's launcher entry, not on a class
            // named here.
            Activity intro = start(launch);
            draw(intro, "start-1-intro.png");

            intro.findViewById(R.id.introNext).performClick();
            MinistryCongregation home = (MinistryCongregation) start(shadowOf(intro).getNextStartedActivity());
            GridView books = home.findViewById(R.id.librosList);
            // The grid's adapter can still be null until its load is delivered, and waitFor runs
            // the main looper each round.
            Screens.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
            draw(home, "start-2-home.png");
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    static void draw(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // This relies on visible() having laid out the decor view. A width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + file.getAbsolutePath());
    }
}
