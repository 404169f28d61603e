package app.elf;

/**
 * Abstract base class for 32 and 64-bit address pairs
 */
public abstract class AddressPair {
    /**
     * 32-bit values are widened into these longs, so both layouts share one type.
     */
    public long first, second;
}
