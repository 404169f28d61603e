package app.elf;

/**
 * Abstract base class for 32 and 64-bit fields in section headers; we only care about the first one of these
 */
public abstract class ElfField {
    /**
     * Both subclasses store the section's sh_info here.
     */
    public long value;                   // Data value
}
