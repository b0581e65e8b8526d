/*
 * Shows one slide of a permission intro, choosing its title, text, icon and background from
 * parallel arrays by the position passed in its arguments. Tapping the icon or the allow button
 * runs that slide's step: request location and then start location updates, request phone state,
 * ask for overlay, or open the first autostart settings screen that resolves. On the finish slide
 * the button instead offers to never ask again. Permission results return through EasyPermissions
 * with codes 25 for location and 35 for phone state, and location results go into
 * AbominationTheir.lastLocation. When a slide becomes visible it runs the step the application
 * held at this fragment's creation, then stores its own step there.
 */
package american.king.james.version;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroSliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationCallback {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Index into the four arrays below, taken from the "slider-position" argument and 0 without
     * arguments; a value outside 0..5 throws in onViewCreated.
     */
    private int slideIndex;
    /**
     * A string resource id naming a step, read from the application in onCreate; runStepAction
     * matches it against title ids, so 0 runs nothing.
     */
    private int pageState = 0;
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable pendingTask;
    private LocationHelper locationHelper;

    /**
     * The four arrays are parallel with six entries each, and the same index describes one slide.
     * The title ids also serve as step keys in every switch, so all four arrays must be reordered
     * together.
     */
    private static final int[] titleIds = new int[]{R.string.permissions_subtitle, R.string.location_title,
            R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptionIds = new int[]{R.string.permissions_desc,
            R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] iconIds = new int[]{R.drawable.ic_list,
            R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
    private static final int[] backgroundIds = new int[]{R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};

    /**
     * Arguments are kept in the bundle so they survive fragment recreation; onCreate reads the
     * position into slideIndex.
     */
    public static IntroSliderFragment newInstance(int position, int quantity) {
        IntroSliderFragment fragment = new IntroSliderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestLocationPermission(){
        // With the permission already held, updates start at once with this fragment as callback;
        // otherwise request 25 is sent and onPermissionsGranted calls back in here to start them.
        if(EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)){
            locationHelper = LocationHelper.getInstance();
            locationHelper.start(context, this);
        } else {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this,
                    25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    private void requestPhoneStatePermission(){
        // Only asks when the permission is missing; an already granted permission does nothing and
        // fires no callback.
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this,
                    35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pendingTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop whenever the fragment stops and restart only when the location
        // step runs again.
        if(locationHelper != null){
            locationHelper.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(requireActivity().getDrawable(backgroundIds[slideIndex]));
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView logoIcon = view.findViewById(R.id.logoIcon);
        subTitle.setText(titleIds[slideIndex]);
        description.setText(descriptionIds[slideIndex]);
        logoIcon.setImageResource(iconIds[slideIndex]);

        TextView allowButton = view.findViewById(R.id.allowButton);
        if(allowButton != null) {
            // The first slide hides the button, and the finish slide gets the never_permission
            // label that the click handler below checks for.
            if (titleIds[slideIndex] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if(titleIds[slideIndex] == R.string.finish_title){
                allowButton.setText(getText(R.string.never_permission));
            }
        }

        if(allowButton != null){
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is chosen by comparing the button's current label with
                    // never_permission, so only a button carrying that label opens the dialog.
                    if(allowButton.getText().toString().equals(context.getString(R.string.never_permission))){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                R.style.popupRationaleStyle);
                        builder.setTitle(context.getString(R.string.are_you_sure));
                        builder.setMessage(context.getString(R.string.never_permission_body));
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // preferences is null when the context was missing in onCreate,
                                // and then the choice is tracked but not saved.
                                if(preferences != null){
                                    preferences.edit().putBoolean("neverPermissions", true).apply();
                                }
                                analytics.trackEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });
                        // A null listener on the negative button only closes the dialog, leaving
                        // nothing saved.
                        builder.setNegativeButton(context.getString(R.string.exit_no), null);
                        builder.show();
                    } else {
                        onStepClicked(slideIndex);
                    }
                }
            });
        }
        // The icon runs the step on every slide; on the first and finish slides onStepClicked
        // matches no case and does nothing.
        logoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStepClicked(slideIndex);
            }
        });
    }

    /**
     * The parameter hides the slideIndex field, and callers pass that field.
     */
    public void onStepClicked(int slideIndex) {
        handler.removeCallbacks(pendingTask);
        switch (titleIds[slideIndex]) {
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                // The overlay step is tracked as granted only when the helper returns true.
                if(permissionHelper.requestOverlayPermission(context, this)) {
                    analytics.trackEvent(context, "Permission", "Overlay", "Granted");
                }
                break;
            case R.string.autostart_title:
                // The intents are tried in order and the first one that resolves to an activity is
                // launched, recorded in both preference stores, and ends the loop. If none
                // resolves, nothing opens and nothing is recorded.
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(
                            intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if(preferences != null){
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                // Calling back in now finds the permission held and starts LocationHelper, so
                // updates begin right after the grant.
                requestLocationPermission();
                analytics.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.trackEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Denied");
                break;
        }
        // The toast appears for every denial, including request codes not handled above.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A null result is ignored, which keeps the previous location for ad requests.
        if (locationResult != null) {
            AbominationTheir.lastLocation = locationResult.getLastLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is treated as a return from the overlay screen; below Android M no check
        // runs and no toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext can be null when the fragment is not attached, and then preferences stays
        // null, which is why later code checks it.
        this.context = getContext();
        if (this.context != null) {
            preferences = permissionHelper.getPreferences(context);
        }
        // The stored step is read once here, so a step set later by another slide is not seen by
        // this fragment.
        pageState = ((AbominationTheir) requireActivity().getApplication()).getIntroStep();
        if (getArguments() != null) {
            slideIndex = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets EasyPermissions dispatch it to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revived_contemned, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pendingTask);
        // Clearing the shared step means a slide created after this point finds 0 and runs no
        // pending step.
        pageState = 0;
        ((AbominationTheir) requireActivity().getApplication()).setIntroStep(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && slideIndex > 0) {
            // Run the step stored earlier, then remember the step of this slide
            runStepAction(pageState);
            // The finish slide sets no step and leaves the previous one in place. For example, if
            // the application held location_title when slide 2 was created, showing slide 2
            // requests location again and then stores phone_state_title.
            switch (titleIds[slideIndex]) {
                case R.string.location_title:
                    ((AbominationTheir) requireActivity().getApplication()).setIntroStep(R.string.location_title);
                    break;
                case R.string.phone_state_title:
                    ((AbominationTheir) requireActivity().getApplication()).setIntroStep(R.string.phone_state_title);
                    break;
                case R.string.overlay_title:
                    ((AbominationTheir) requireActivity().getApplication()).setIntroStep(R.string.overlay_title);
                    break;
                case R.string.autostart_title:
                    ((AbominationTheir) requireActivity().getApplication()).setIntroStep(R.string.autostart_title);
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment.
     */
    private static class WeakHandler extends Handler {

        public WeakHandler(IntroSliderFragment fragment) {
            new WeakReference<>(fragment);
        }

    }

    /**
     * Repeats the steps of onStepClicked, but the overlay step is not tracked and pendingTask is
     * not removed first.
     */
    private void runStepAction(int stage) {
        switch (stage) {
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                permissionHelper.requestOverlayPermission(context, this);
                break;
            case R.string.autostart_title:
                for (Intent intent : permissionHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(
                            intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if(preferences != null){
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

}
