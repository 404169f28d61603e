/*
 * Reads one 32-bit ELF program header entry as four 4-byte words, using the byte order recorded in
 * the file header.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32-bit program record
 */
public class ElfRecord32 extends ElfRecord {
    public ElfRecord32(final ByteReader reader, final ElfFileHeader elfHeader, final long pheader) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // The entry index scales by the entry size; with a table at 52, entries of 32 bytes and
        // index 2, reading starts at 52 + 2 * 32 = 116.
        final long offset = elfHeader.programHeaderOffset + pheader * elfHeader.programHeaderEntrySize; // offset of record

        this.first = reader.readWord(buf, offset);              // Offset 0 -- 'p_type'
        this.second = reader.readWord(buf, 4 + offset);         // Offset 4 -- 'p_offset'
        this.third = reader.readWord(buf, 8 + offset);          // Offset 8 -- 'p_vaddr'
        // Bytes 12 to 19 (p_paddr and p_filesz) are skipped, so the fourth value is p_memsz.
        this.fourth = reader.readWord(buf, 20 + offset);        // Offset 20 -- 'p_memsz'
    }
}
