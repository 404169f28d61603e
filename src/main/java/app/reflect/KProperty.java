/*
 * Adds const and lateinit checks to a callable property, plus an accessor function type.
 */
package app.reflect;

public interface KProperty extends KCallable{
    boolean isConst();

    boolean isLateinit();

    public interface KPropertyAccessorFunction extends KFunction {
    }
}
