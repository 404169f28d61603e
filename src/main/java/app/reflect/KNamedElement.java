/*
 * Gives a name to a declaration that can also carry annotations.
 */
package app.reflect;

public interface KNamedElement extends KDeclaration, KAnnotated{
    String getName();
}
