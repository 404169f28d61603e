// Stand-in for the Giphy SDK's library R class (com.giphy.sdk.ui.R): like the other library R
// classes of this build, each type reads the app's merged resource ids.
package com.giphy.sdk.ui;

public final class R {
    public static final class attr extends com.quadatro.viva.R.attr {}
    public static final class id extends com.quadatro.viva.R.id {}
    public static final class layout extends com.quadatro.viva.R.layout {}
    public static final class string extends com.quadatro.viva.R.string {}
    public static final class drawable extends com.quadatro.viva.R.drawable {}
}
