package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 64-bit return field from a section header
 */
public class ElfField64 extends ElfField {
    public ElfField64(final ByteReader reader, final ElfFileHeader elfHeader, final int sheader) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(8);                 // We will pick up 32 or 64 bit fields from the file
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        final long offset = elfHeader.sectionHeaderOffset + sheader * elfHeader.sectionHeaderEntrySize;

        // sh_info stays 4 bytes in 64-bit headers, hence readWord. E.g. headers at 2000 with
        // 64-byte entries put section 3's sh_info at 2236.
        this.value = reader.readWord(buf, offset + 44);          // Offset 44 -- 'sh_info'
    }
}
