package a.a.a.a.a;

/**
 * Stand-in for the weather library's weather object (obfuscated names kept as the app calls
 * them): the current conditions of one place and its next five days. Plain fields, as the app
 * stores it as JSON; the entries of places.json are read into it.
 */
public class l {

    private String place;
    private double latitude;
    private double longitude;
    private int code;
    private String text;
    private int temperature;
    private String humidity;
    private c[] days;

    double latitude() {
        return latitude;
    }

    double longitude() {
        return longitude;
    }

    /** Place name. */
    public String l() {
        return place;
    }

    /** Condition code; 3200 when there is no current observation. */
    public int b() {
        return code;
    }

    /** Condition text. */
    public String e() {
        return text;
    }

    /** Temperature in degrees Celsius. */
    public int d() {
        return temperature;
    }

    /** Humidity in percent. */
    public String a() {
        return humidity;
    }

    public c f() {
        return days[0];
    }

    public c g() {
        return days[1];
    }

    public c h() {
        return days[2];
    }

    public c i() {
        return days[3];
    }

    public c j() {
        return days[4];
    }
}
