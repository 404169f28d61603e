package picker;

/**
 * Receives what a MediaPicker has picked. Both calls may come from a background thread.
 */
public interface PickerListener {
    void onPicked(PickResult result);

    void onError(String message);
}
