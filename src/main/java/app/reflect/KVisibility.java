/*
 * Lists four visibility levels; allValues builds a new array of them, in declaration order, on
 * each call.
 */
package app.reflect;

public enum KVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    public static final KVisibility[] allValues(){
        return new KVisibility[]{PUBLIC,PROTECTED,INTERNAL,PRIVATE};
    }
}
