package util.math;

/**
 * ModularMath is a collection of modular arithmetic, meaning math where
 * values wraparound at some maximum; for example, "5 o'clock" + 5 hours is 10,
 * but "10 o'clock" + 5 hours is 3 based on a standard 12-hour clock, this is
 * 10+5=15 % 12=3.
 */
public abstract class ModularMath {

    /**
     * Direct modulo is incorrect for negative arguments, ie. -5 % 3 is -2, 
     * this is mathematically incorrect, we only want [0, n).
     */
    public static final int floorMod(
        final int value,
        final int max
    ) {
        // Java's % takes the sign of the dividend. For -5 % 3 = -2, adding 3 gives 1. max must be
        // positive; 0 throws ArithmeticException.
        final int result = value % max;
        if (result < 0)
            return result + max;
        return result;
    }

    // PUBLIC ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Returns (referenceValue - comparedValue) modulo max, in [0, max).
     */
    public static final int modularDistance(
        final int referenceValue,
        final int comparedValue,
        final int max
    ) {
        // Both values are reduced first, so the difference lies in (-max, max) and cannot
        // overflow. Example: 2 and 10 with max 12 give 2 - 10 = -8, which floors to 4.
        final int referenceOffset = floorMod(referenceValue, max);
        final int comparedOffset = floorMod(comparedValue, max);
        final int distanceNonFloor = referenceOffset - comparedOffset;

        final int result = floorMod(distanceNonFloor, max);

        return result;
    }

    // PUBLIC ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the last value reachable from value by whole steps of
     * stepIncrement without passing origin.
     */
    public static final int clampToStep(
        final int value,
        final int origin,
        final int stepIncrement
    ) {
        final int result;

        // Zero throws, because no value is reachable. If value has already reached origin in the
        // step's direction, origin is returned.
        if (stepIncrement > 0) {
            // If we're incrementing, we need to dock  to the nearest step below.
            if (value >= origin)
                return origin;

            // Example: origin 10, value 3, step 4. (10 - 3) mod 4 = 3, so the result is 7, as in
            // 3, 7, then 11 passes 10.
            result = origin - modularDistance(origin, value, stepIncrement);
        }
        else if (stepIncrement < 0) {
            // If we are decrementing, we need to dock to the nearest step above.
            if (value <= origin)
                return origin;

            // Example: origin 10, value 17, step -4. (17 - 10) mod 4 = 3, so the result is 13, as
            // in 17, 13, then 9 passes 10.
            result = origin + modularDistance(value, origin, -stepIncrement);
        }
        else
            throw new IllegalArgumentException("Step is zero.");

        return result;
    }
}
