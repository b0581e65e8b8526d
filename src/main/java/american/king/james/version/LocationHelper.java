/*
 * A process-wide singleton that runs at most one fused location request at a time. start ends any
 * earlier request, then registers a wrapper around a new Play services callback that forwards each
 * result to the caller's LocationCallback. stop removes that registration.
 */
package american.king.james.version;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location client for coarse location updates and hands each result to a
 * callback, through LocationCallbackWrapper.
 */
public class LocationHelper {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long INTERVAL = 10 * 60 * 1000;
    private static LocationHelper instance;

    private FusedLocationProviderClient client;
    private com.google.android.gms.location.LocationCallback delegate;
    private LocationCallbackWrapper wrapper;

    /**
     * This is the helper's own one-method callback, so callers need not subclass the Play services
     * class of the same name, which is written fully qualified below.
     */
    public interface LocationCallback {
        void onLocationResult(LocationResult locationResult);
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) instance = new LocationHelper();
        return instance;
    }

    public void start(Context context, final LocationCallback callback) {
        // Ends the previous request first, so repeated starts never leave two callbacks
        // registered.
        stop();
        // The wrapper holds the delegate only softly, so this helper keeps it.
        delegate = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                callback.onLocationResult(locationResult);
            }
        };
        wrapper = new LocationCallbackWrapper(delegate);
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(INTERVAL);
        // The application context keeps the client from holding the calling activity. Passing the
        // main looper makes results arrive on the UI thread.
        client = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        client.requestLocationUpdates(request, wrapper, Looper.getMainLooper());
    }

    public void stop() {
        // Removes the same wrapper object that was registered. Calling stop before any start only
        // clears the fields.
        if (client != null) client.removeLocationUpdates(wrapper);
        client = null;
        wrapper = null;
        delegate = null;
    }
}
