package a.a.a.a.a;

/**
 * Stand-in for the weather library's forecast day (obfuscated names kept as the app calls them).
 */
public class c {

    private String day;
    private int code;
    private int low;
    private int high;
    private String text;

    /** Condition code. */
    public int a() {
        return code;
    }

    /** Day name. */
    public String c() {
        return day;
    }

    /** Lowest temperature in degrees Celsius. */
    public int e() {
        return low;
    }

    /** Highest temperature in degrees Celsius. */
    public int d() {
        return high;
    }

    /** Condition text. */
    public String f() {
        return text;
    }
}
