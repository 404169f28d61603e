/*
 * Describes a property read with no arguments, giving its value, its delegate and a getter that is
 * itself a zero-argument function.
 */
package app.reflect;

import functions.ZeroArgFunction;

public interface KProperty0 extends KProperty, ZeroArgFunction{
    Object get();

    Object getDelegate();

    KPropertyGetter getGetter();

    public interface KPropertyGetter extends KProperty.KPropertyAccessorFunction, ZeroArgFunction {
    }
}
