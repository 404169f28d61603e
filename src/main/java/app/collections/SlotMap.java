/*
 * Holds slots by their short key and stamps each stored slot with the map's fixed capacity.
 * Equality compares capacity, size and the slot at each key, while the hash uses only capacity and
 * size, which equal maps share.
 */
package app.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of slots keyed by their short key; every slot put in it gets the map's capacity.
 * @param <Slot> the slot type
 */
public class SlotMap<Slot extends ISlot> {

    public final Map<Short, Slot> slots = new HashMap<Short, Slot>();
    public static final int[] indices = new int[] { 0, 1, 2, 3, 4 };
    public int revision = 0;
    public final int capacity;

    public static int[] getIndices() { return indices; }

    public SlotMap(int capacity) {
        this.capacity = capacity;
    }

    public ISlot[] getValues() { return slots.values().toArray(new ISlot[slots.size()]); }

    public int getCapacity() { return capacity; }

    public Slot get(short p) { return slots.get(p); }

    public int size() { return slots.size(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof SlotMap)) {
            return false;
        }

        SlotMap other = (SlotMap) o;

        if (other.getCapacity() != capacity) {
            return false;
        }

        if (other.size() != size()) {
            return false;
        }

        // Each slot of the other map must equal the slot stored here under the same key; keys for
        // which ViewUtils.isIgnoredKey returns true are skipped.
        for (ISlot item : other.getValues()) {
            if (!ViewUtils.isIgnoredKey(item.getKey())) {
                if (!item.equals(slots.get(item.getKey()))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: capacity 5 with 3 slots gives 31*5+3 = 158.
        return 31 * capacity + size();
    }

    public Slot put(final Slot slot) {
        // Capacity is set before storing; an existing slot with the same key is replaced and
        // returned.
        slot.setCapacity(capacity);
        return slots.put(slot.getKey(), slot);
    }
}
