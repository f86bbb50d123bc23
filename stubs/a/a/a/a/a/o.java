package a.a.a.a.a;

/**
 * Stand-in for the weather library's search mode.
 */
public enum o {
    GPS, PLACE_NAME
}
