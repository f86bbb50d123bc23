package a.a.a.a.a;

/**
 * Stand-in for the weather library's listener: gets the weather found, or null.
 */
public interface r {

    void a(l weather);
}
