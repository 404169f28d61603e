package app.elf;

/**
 * Abstract base class for 32- and 64-bit program header records
 */
public abstract class ElfRecord {
    /**
     * Both subclasses fill these with p_type, p_offset, p_vaddr and p_memsz, in that order.
     */
    public long first, second, third, fourth;
}
