// Stand-in for Android-ObservableScrollView's ScrollUtils (com.github.ksoichiro), not served
// here: the value clamp that scroll handlers use for parallax offsets.
package com.github.ksoichiro.android.observablescrollview;

public final class ScrollUtils {

    private ScrollUtils() {
    }

    /** Returns value limited to the range minValue..maxValue. */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
