/*
 * Reads entry i from a table of pairs of 8-byte values in the header's byte order, returning both
 * values.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Pair64 extends AddressPair {
    public Pair64(final ByteReader reader, final ElfFileHeader elfHeader, long programHeaderOffset, int i) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(8);                 // Entries are 8 bytes
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each entry spans 2 * 8 = 16 bytes, so entry 3 of a table at 256 starts at 256 + 48 =
        // 304.
        programHeaderOffset += i * 2 * 8;                  // Skip over previous entries

        this.first = reader.readLong(buf, programHeaderOffset);
        // The second value directly follows the first.
        this.second = reader.readLong(buf, programHeaderOffset + 8);
    }
}
