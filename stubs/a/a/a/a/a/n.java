package a.a.a.a.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the weather library's finder. Its service can't be reached, so it looks the place
 * up in places.json beside this class. As a network answer would, the answer reaches the listener
 * from the main thread's queue after the call has returned; no location or an unknown place gives
 * null.
 */
public class n {

    private static n instance;

    private final l[] places = new Gson().fromJson(new InputStreamReader(
            n.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8), l[].class);

    public static n a() {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    /** An option of the library that the table has no use for. */
    public void a(boolean option) {
    }

    /** The search mode; each search call here already names its own. */
    public void a(o mode) {
    }

    /**
     * Finds the place nearest to the newest last known location of the enabled providers.
     */
    public void a(Context context, r listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        l nearest = null;
        if (last != null) {
            float[] distance = new float[1];
            float best = Float.MAX_VALUE;
            for (l place : places) {
                Location.distanceBetween(last.getLatitude(), last.getLongitude(),
                        place.latitude(), place.longitude(), distance);
                if (distance[0] < best) {
                    best = distance[0];
                    nearest = place;
                }
            }
        }
        answer(listener, nearest);
    }

    /**
     * Finds the place by its name, ignoring case.
     */
    public void a(Context context, String name, r listener) {
        l found = null;
        for (l place : places) {
            if (place.l().equalsIgnoreCase(name)) {
                found = place;
            }
        }
        answer(listener, found);
    }

    private void answer(final r listener, final l weather) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(weather));
    }
}
