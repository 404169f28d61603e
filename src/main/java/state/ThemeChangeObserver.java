package state;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Tells its observers whether the app has gone to the background (true) or come back to the
 * foreground (false), following the process lifecycle.
 */
public class ThemeChangeObserver implements LifecycleEventObserver {

    private static ThemeChangeObserver instance;

    private final ArrayList<Consumer<Boolean>> observers = new ArrayList<>();

    private ThemeChangeObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static synchronized ThemeChangeObserver getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeChangeObserver();
        }
        return instance;
    }

    public void observe(Consumer<Boolean> observer) {
        observers.add(observer);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
            boolean inBackground = event == Lifecycle.Event.ON_STOP;
            for (Consumer<Boolean> observer : new ArrayList<>(observers)) {
                observer.accept(inBackground);
            }
        }
    }
}
