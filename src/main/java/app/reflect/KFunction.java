/*
 * Adds function modifier checks to KCallable, and makes each such function a FunctionType.
 */
package app.reflect;

import functional.FunctionType;

public interface KFunction extends KCallable, FunctionType {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
