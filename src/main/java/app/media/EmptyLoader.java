package app.media;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * A loader that never loads anything. Fragments hand it out while they are not ready, so no query
 * runs and no result is delivered.
 */
public class EmptyLoader<D> extends Loader<D> {

    public EmptyLoader(Context context) {
        super(context);
    }
}
