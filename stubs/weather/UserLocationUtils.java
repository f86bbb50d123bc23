package weather;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the weather library's location check.
 */
public class UserLocationUtils {

    /**
     * True while the GPS or the network location provider is enabled.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
