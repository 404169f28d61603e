package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 64-bit program record
 */
public class ElfRecord64 extends ElfRecord {
    public ElfRecord64(final ByteReader reader, final ElfFileHeader elfHeader, final long pheader) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(8);                 // We will pick up 32 or 64 bit fields from the file
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // pheader is an entry index, not a byte offset. E.g. a table at 64 with 56-byte entries
        // puts entry 2 at 64 + 2 * 56 = 176.
        final long offset = elfHeader.programHeaderOffset + pheader * elfHeader.programHeaderEntrySize; // offset of record

        // p_type stays 4 bytes in 64-bit records. p_flags at 4 is skipped, so p_offset starts at
        // 8.
        this.first = reader.readWord(buf, offset);              // Offset 0 -- 'p_type'
        this.second = reader.readLong(buf, 8 + offset);         // Offset 8 -- 'p_offset'
        this.third = reader.readLong(buf, 16 + offset);         // Offset 16 -- 'p_vaddr'
        this.fourth = reader.readLong(buf, 40 + offset);        // Offset 40 -- 'p_memsz'
    }
}
