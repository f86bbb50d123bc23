package weather;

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
public class WeatherFinder {

    private static WeatherFinder instance;

    private final WeatherInfo[] places = new Gson().fromJson(new InputStreamReader(
            WeatherFinder.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8),
            WeatherInfo[].class);

    public static WeatherFinder getInstance() {
        if (instance == null) {
            instance = new WeatherFinder();
        }
        return instance;
    }

    /** The library's own condition icons; the app draws its own from its icon table. */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
    }

    /** The search mode; each search call here already names its own. */
    public void setSearchMode(SearchMode mode) {
    }

    /**
     * Finds the place nearest to the newest last known location of the enabled providers.
     */
    public void queryByGps(Context context, WeatherInfoListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        WeatherInfo nearest = null;
        if (last != null) {
            float[] distance = new float[1];
            float best = Float.MAX_VALUE;
            for (WeatherInfo place : places) {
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
    public void queryByPlaceName(Context context, String name, WeatherInfoListener listener) {
        WeatherInfo found = null;
        for (WeatherInfo place : places) {
            if (place.getPlace().equalsIgnoreCase(name)) {
                found = place;
            }
        }
        answer(listener, found);
    }

    private void answer(final WeatherInfoListener listener, final WeatherInfo weather) {
        new Handler(Looper.getMainLooper()).post(() -> listener.gotWeatherInfo(weather));
    }
}
