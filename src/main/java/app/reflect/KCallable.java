/*
 * Declares reflective access to a callable, which is called with positional arguments or an
 * argument map and reports its parameters, types and modifiers.
 */
package app.reflect;

import java.util.List;
import java.util.Map;

public interface KCallable extends KAnnotated {
    Object call(Object... args);

    Object callBy(Map argumentMap);

    List getParameters();

    KType getReturnType();

    List getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
