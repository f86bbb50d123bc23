package weather;

/**
 * Stand-in for the weather library's search mode.
 */
public enum SearchMode {
    GPS, PLACE_NAME
}
