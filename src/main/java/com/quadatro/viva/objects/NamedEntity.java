/*
 * Contract for parcelable objects that expose a numeric id and a name.
 */
package com.quadatro.viva.objects;

import android.os.Parcelable;

public interface NamedEntity extends Parcelable {
    long getId();
    String getName();
}
