/*
 * Adds a setter to a property readable with no arguments; that setter is a one-argument function.
 */
package app.reflect;

import functions.SingleArgFunction;

public interface KMutableProperty0 extends KProperty0, KProperty{
    KMutablePropertySetter getSetter();

    public interface KMutablePropertySetter extends KPropertyAccessor, SingleArgFunction {
    }
}
