/*
 * Static helpers that wrap each primitive in a newly constructed wrapper object, returned as
 * Object.
 */
package util.boxing;

/**
 * Utility class to box primitive types
 */
public abstract class PrimitiveBoxing {

    public static Object boxBoolean(boolean x) {
        // Uses the constructor rather than valueOf, so each call yields a distinct instance and
        // never a cached one.
        return new Boolean(x);
    }

    public static Object boxByte(byte x) {
        return new Byte(x);
    }

    public static Object boxDouble(double x) {
        return new Double(x);
    }

    public static Object boxFloat(float x) {
        return new Float(x);
    }

    public static Object boxInt(int x) {
        return new Integer(x);
    }

    public static Object boxLong(long x) {
        return new Long(x);
    }

    public static Object boxShort(short x) {
        return new Short(x);
    }
}
