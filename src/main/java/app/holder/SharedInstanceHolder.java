/*
 * One eagerly created shared instance, reachable through the public field or getInstance.
 */
package app.holder;

public class SharedInstanceHolder {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();

    public static SharedInstanceHolder getInstance() {
        return INSTANCE;
    }
}
