// Stand-in for Android-ObservableScrollView's ScrollState (com.github.ksoichiro), not served here:
// the direction of the scroll when the finger leaves the view.
package com.github.ksoichiro.android.observablescrollview;

public enum ScrollState {
    STOP, UP, DOWN
}
