package weather;

/**
 * Stand-in for the weather library's weather object: the current conditions of one place and its
 * next five days. Plain fields, as the app stores it as JSON; the entries of places.json are read
 * into it.
 */
public class WeatherInfo {

    private String place;
    private double latitude;
    private double longitude;
    private int code;
    private String text;
    private int temperature;
    private String humidity;
    private ForecastInfo[] days;

    double latitude() {
        return latitude;
    }

    double longitude() {
        return longitude;
    }

    /** Place name. */
    public String getPlace() {
        return place;
    }

    /** Condition code; 3200 when there is no current observation. */
    public int getCode() {
        return code;
    }

    /** Condition text. */
    public String getText() {
        return text;
    }

    /** Temperature in degrees Celsius. */
    public int getTemperature() {
        return temperature;
    }

    /** Humidity in percent. */
    public String getHumidity() {
        return humidity;
    }

    public ForecastInfo getForecast1() {
        return days[0];
    }

    public ForecastInfo getForecast2() {
        return days[1];
    }

    public ForecastInfo getForecast3() {
        return days[2];
    }

    public ForecastInfo getForecast4() {
        return days[3];
    }

    public ForecastInfo getForecast5() {
        return days[4];
    }
}
