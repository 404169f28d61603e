package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32-bit ELF file header (cf. ElfFileHeader)
 */
public class ElfHeader32 extends ElfFileHeader {
    public final ByteReader reader;        // Class to read bytes from file

    /**
     * Reads the fixed header fields at their 32-bit ELF offsets. The caller picks this class, as
     * nothing here checks the file's class byte.
     */
    public ElfHeader32(final boolean bigEndian, final ByteReader reader) throws IOException {
        super();
        // Set before any read, so the record, pair and field readers created later decode in the
        // same byte order.
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Four bytes covers the widest field read here; the same buffer is reused for every read.
        final ByteBuffer buf = ByteBuffer.allocate(4);             // We will pick up 16 and 32 bit fields from the file
        buf.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        type = reader.readHalf(buf, 16);                // Offset 16 -- 'e_type'
        // Offsets 28 and 32 hold 4-byte addresses here. The 64-bit header's 8-byte ones shift
        // every later field.
        programHeaderOffset = reader.readWord(buf, 28);       // Offset 28 -- 'e_phoff'
        sectionHeaderOffset = reader.readWord(buf, 32);       // Offset 32 -- 'e_shoff'
        programHeaderEntrySize = reader.readHalf(buf, 42);    // Offset 42 -- 'e_phentsize'
        programHeaderCount = reader.readHalf(buf, 44);        // Offset 44 -- 'e_phnum'
        sectionHeaderEntrySize = reader.readHalf(buf, 46);    // Offset 46 -- 'e_shentsize'
        sectionHeaderCount = reader.readHalf(buf, 48);        // Offset 48 -- 'e_shnum'
        sectionNameIndex = reader.readHalf(buf, 50);          // Offset 50 -- 'e_shstrndx'
    }

    /**
     * Constructor for a 32-bit pair of addresses (4 bytes)
     *
     * @param i  index of entry in pair table
     */
    @Override
    public AddressPair readPair(final long offset, final int i) throws IOException {
        return new Pair32(reader, this, offset, i);
    }

    /**
     * Constructor for a 32-bit program header record
     *
     * @param baseOffset  The index of this program header table record
     */
    @Override
    public ElfRecord readRecord(final long baseOffset) throws IOException {
        return new ElfRecord32(reader, this, baseOffset);
    }

    /**
     * Constructor for field within a 32-bit section header
     *
     * @param sheader  Index of the section header that we need to access
     */
    @Override
    public ElfField readField(final int sheader) throws IOException {
        return new ElfField32(reader, this, sheader);
    }
}
