/*
 * Robolectric tests of the intro slider's permission steps: asking for location and storing the
 * reported location, the phone, overlay and autostart requests, and the finishing slide whose
 * opt-out skips the intro on later launches. The slide helper turns the ViewPager to a position,
 * idles so the page's fragment is attached, then finds the IntroSliderFragment whose
 * "slider-position" argument matches, failing the test when none does. Each test starts its own
 * IntroActivity and acts on the returned fragment's views.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IntroStepsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private IntroSliderFragment slide(IntroActivity intro, int position) {
        ViewPager pager = intro.findViewById(R.id.introPager);
        // Passing false switches the page without a smooth scroll, so a single idle is enough to
        // attach it.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager can hold neighbouring pages too, so the fragment is chosen by its stored
        // position, not by list order.
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("slider-position") == position) return (IntroSliderFragment) fragment;
        }
        throw new AssertionError("slide " + position + " not shown");
    }

    @Test
    public void theLocationStepAsksAndThenStoresEachLocation() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent(context, IntroActivity.class));
        IntroSliderFragment location = slide(intro, 1);
        location.getView().findViewById(R.id.allowButton).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Only the low 16 bits are compared, so any bits added above them when a fragment's
        // request goes through its activity don't affect the check against request code 25.
        assertEquals(25, shadowOf(intro).getLastRequestedPermission().requestCode & 0xffff);

        // The permission is granted in the shadow before the result is delivered, so the
        // fragment's own permission check agrees with the result it receives.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location.onRequestPermissionsResult(25, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fused client needs Google Play services; the result comes as the client hands it on.
        Location here = new Location("fused");
        here.setLatitude(31.77);
        here.setLongitude(35.21);
        // The location result is passed straight to the fragment's callback, which stores it in
        // the static AbominationTheir.lastLocation; the latitude is compared within 0.001.
        location.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        assertEquals(31.77, AbominationTheir.lastLocation.getLatitude(), 0.001);
    }

    @Test
    public void thePhoneOverlayAndAutostartStepsOpenTheirRequests() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent(context, IntroActivity.class));
        // Slide 2's allow button requests phone state; slide 3's opens the system overlay
        // permission screen.
        slide(intro, 2).getView().findViewById(R.id.allowButton).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);

        slide(intro, 3).getView().findViewById(R.id.allowButton).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(intro).getNextStartedActivity().getAction());

        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // The autostart component is registered with the shadow package manager so the step finds
        // an activity to start; tapping the logo on slide 4 starts it and stores
        // "chinesePermission" as 1.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(autostart);
        slide(intro, 4).getView().findViewById(R.id.logoIcon).performClick();
        assertEquals(autostart, shadowOf(intro).getNextStartedActivity().getComponent());
        assertEquals(1, AppUtils.INSTANCE.getPreferences(context).getInt("chinesePermission", 0));
    }

    @Test
    public void theFinishSlidesNeverOptOutSkipsTheIntroFromThenOn() {
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent(context, IntroActivity.class));
        // On slide 5 the allow button is the opt-out; confirming its dialog stores
        // "neverPermissions".
        View never = slide(intro, 5).getView().findViewById(R.id.allowButton);
        never.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.INSTANCE.getPreferences(context).getBoolean("neverPermissions", false));

        IntroActivity later = Screens.start(IntroActivity.class, new Intent(context, IntroActivity.class));
        // With the opt-out stored, a new intro finishes at once and starts the home screen.
        assertTrue(later.isFinishing());
        assertEquals(MinistryCongregation.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
