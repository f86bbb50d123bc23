package weather;

/**
 * Stand-in for the weather library's forecast day.
 */
public class ForecastInfo {

    private String day;
    private int code;
    private int low;
    private int high;
    private String text;

    /** Condition code. */
    public int getCode() {
        return code;
    }

    /** Day name. */
    public String getDay() {
        return day;
    }

    /** Lowest temperature in degrees Celsius. */
    public int getLow() {
        return low;
    }

    /** Highest temperature in degrees Celsius. */
    public int getHigh() {
        return high;
    }

    /** Condition text. */
    public String getText() {
        return text;
    }
}
