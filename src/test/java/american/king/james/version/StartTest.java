/*
 * Tests the intro's two start paths, chosen by the "numRun" count in AppUtils preferences. At 0
 * the intro shows its slides and starts MinistryCongregation only after introNext is pressed. At 1
 * it finishes at once and starts that screen itself. Both paths pass "Ref" as "IntroActivity", and
 * Screens.settle runs after each test so no background load leaks on.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() {
        Screens.settle();
    }

    @Test
    public void firstStartShowsTheSlidesAndGoesOnToTheHomeScreen() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.introPager);
        assertEquals(6, pager.getAdapter().getCount());

        intro.findViewById(R.id.introNext).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MinistryCongregation.class.getName(), next.getComponent().getClassName());
        assertEquals("IntroActivity", next.getStringExtra("Ref"));

        // The home screen is built from the intent the intro produced, so its "Ref" extra is the
        // one passed on.
        MinistryCongregation home = Robolectric.buildActivity(MinistryCongregation.class, next).setup().get();
        GridView books = home.findViewById(R.id.librosList);
        // The books load off the main thread. After the first run, "numRun" reads 1.
        Screens.waitFor(() -> books.getAdapter().getCount() == 66);
        assertEquals(1, AppUtils.INSTANCE.getPreferences(home).getInt("numRun", 0));
    }

    @Test
    public void aLaterStartGoesStraightToTheHomeScreen() {
        // apply() updates the in-memory preferences at once, so the intro reads 1 when it is
        // created.
        AppUtils.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("numRun", 1).apply();
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        // The intro finishes during setup, without any click.
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MinistryCongregation.class.getName(), next.getComponent().getClassName());
        assertEquals("IntroActivity", next.getStringExtra("Ref"));
    }
}
