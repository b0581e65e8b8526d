/*
 * Forwards location results and availability changes to a callback held only through a soft
 * reference, so registering this wrapper with the location client does not keep that callback
 * strongly reachable. Once the garbage collector clears the reference, later events are dropped
 * without error.
 */
package american.king.james.version;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

public class LocationCallbackWrapper extends LocationCallback {

    private final SoftReference<LocationCallback> delegate;

    public LocationCallbackWrapper(LocationCallback locationCallback) {
        delegate = new SoftReference<>(locationCallback);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        // Reads the reference once into a local, so the null check and the call use the same
        // object.
        LocationCallback callback = delegate.get();
        if (callback != null) {
            callback.onLocationAvailability(locationAvailability);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        LocationCallback callback = delegate.get();
        if (callback != null) {
            callback.onLocationResult(locationResult);
        }
    }
}
