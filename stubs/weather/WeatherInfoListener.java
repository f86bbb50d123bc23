package weather;

/**
 * Stand-in for the weather library's listener: gets the weather found, or null.
 */
public interface WeatherInfoListener {

    void gotWeatherInfo(WeatherInfo weather);
}
