package collection;

import androidx.collection.LongSparseArray;

/**
 * The checked state of the rows of a selection list, by row id.
 */
public class CallListModel extends LongSparseArray<Object> {

    /** The value stored for id, or defaultValue when there is none. */
    public Object getOrDefault(long id, Object defaultValue) {
        return get(id, defaultValue);
    }
}
