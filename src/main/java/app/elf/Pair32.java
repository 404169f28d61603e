/*
 * Reads entry i from a table of pairs of 4-byte words in the header's byte order, returning both
 * words.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Pair32 extends AddressPair {
    public Pair32(final ByteReader reader, final ElfFileHeader elfHeader, long programHeaderOffset, int i) throws IOException {
        final ByteBuffer buf = ByteBuffer.allocate(4);                 // Entries are 4 bytes
        buf.order(elfHeader.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Each entry spans 2 * 4 = 8 bytes, so entry 3 of a table at 256 starts at 256 + 24 = 280.
        programHeaderOffset += i * 2 * 4;                  // Skip over previous entries

        this.first = reader.readWord(buf, programHeaderOffset);
        // The second word directly follows the first.
        this.second = reader.readWord(buf, programHeaderOffset + 4);
    }
}
