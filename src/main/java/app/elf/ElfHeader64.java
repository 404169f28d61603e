package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 64-bit ELF file header (cf. ElfFileHeader)
 */
public class ElfHeader64 extends ElfFileHeader {
    public final ByteReader reader;        // Class to read bytes from file

    /**
     * Reads the fixed header fields at their 64-bit ELF offsets. The caller picks this class, as
     * nothing here checks the file's class byte.
     */
    public ElfHeader64(final boolean bigEndian, final ByteReader reader) throws IOException {
        super();
        // Set before any read, so the record, pair and field readers created later decode in the
        // same byte order.
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Eight bytes covers the widest field read here; the same buffer is reused for every read.
        final ByteBuffer buf = ByteBuffer.allocate(8);             // We will pick up 16 and 64-bit fields from the file
        buf.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        type = reader.readHalf(buf, 16);                // Offset 16 -- 'e_type'
        // Addresses are 8 bytes here, so each field after e_shoff sits 12 bytes past its 32-bit
        // position, e.g. e_phentsize at 54 rather than 42.
        programHeaderOffset = reader.readLong(buf, 32);       // Offset 32 -- 'e_phoff'
        sectionHeaderOffset = reader.readLong(buf, 40);       // Offset 40 -- 'e_shoff'
        programHeaderEntrySize = reader.readHalf(buf, 54);    // Offset 54 -- 'e_phentsize'
        programHeaderCount = reader.readHalf(buf, 56);        // Offset 56 -- 'e_phnum'
        sectionHeaderEntrySize = reader.readHalf(buf, 58);    // Offset 58 -- 'e_shentsize'
        sectionHeaderCount = reader.readHalf(buf, 60);        // Offset 60 -- 'e_shnum'
        sectionNameIndex = reader.readHalf(buf, 62);          // Offset 62 -- 'e_shstrndx'
    }

    /**
     * Constructor for a 64-bit pair of addresses (8 bytes)
     *
     * @param i  index of entry in pair table
     */
    @Override
    public AddressPair readPair(final long offset, final int i) throws IOException {
        return new Pair64(reader, this, offset, i);
    }

    /**
     * Constructor for a 64-bit program header record
     *
     * @param baseOffset  The index of this program header table record
     */
    @Override
    public ElfRecord readRecord(final long baseOffset) throws IOException {
        return new ElfRecord64(reader, this, baseOffset);
    }

    /**
     * Constructor for field within a 64-bit section header
     *
     * @param sheader  Index of the section header that we need to access
     */
    @Override
    public ElfField readField(final int sheader) throws IOException {
        return new ElfField64(reader, this, sheader);
    }
}
