package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32-bit return field from a section header
 */
public class ElfField32 extends ElfField {
    public ElfField32(final ByteReader reader, final ElfFileHeader elfHeader, final int sheader) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(4);                 // We will pick up 32 bit field from the file
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // sheader is a section index. E.g. headers at 1000 with 40-byte entries put section 3 at
        // 1120, so sh_info is read at 1148.
        final long offset = elfHeader.sectionHeaderOffset + sheader * elfHeader.sectionHeaderEntrySize;

        this.value = reader.readWord(buf, offset + 28);          // Offset 28 -- 'sh_info'
    }
}
