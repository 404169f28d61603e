package bitstream;

import java.io.IOException;
import java.io.InputStream;

import text.TextBuffer;

/**
 * Bit-level reader over an input stream.
 *
 * <p>Maintains a two-byte lookahead (currentByte + nextByte) so that
 * {@link #hasMoreBits()} can detect the end of the data before returning
 * individual bits.  All bit values are returned MSB-first (bit 7 of each byte
 * is returned first).
 */
public abstract class BitReader {

    /** Cumulative count of all bits read across the entire document. Used for @offset logging. */
    public static int totalBits;

    /** Current bit position within currentByte (0 = MSB, 7 = LSB). */
    public int bitIndex;
    public TextBuffer bitLog = new TextBuffer(50);
    /** The underlying stream. */
    public InputStream stream;
    /** Current byte being read bit-by-bit. */
    public int currentByte;
    /** Next byte in the stream (one byte ahead of currentByte). */
    public int nextByte;

    public BitReader(InputStream stream) throws IOException {
        this.stream = stream;
        this.currentByte = stream.read();
        this.nextByte = stream.read();
    }

    /** Advances both lookahead bytes and resets the bit index. */
    public final void nextByte() throws IOException {
        currentByte = nextByte;
        nextByte = stream.read();
        bitIndex = 0;
    }

    /** Returns true while valid, non-padding bits remain in the stream. */
    public boolean hasMoreBits() throws IOException {
        if (bitIndex == 8) {
            nextByte();
        }

        int intMask = 1 << (7 - bitIndex);
        boolean bAnswer = ((intMask << 1) - 1 & currentByte) == intMask;

        return !(currentByte == -1 || (nextByte == -1 && bAnswer));
    }

    /** Reads the next bit, or -1 at end of stream. */
    public int readBit() throws IOException {
        if (bitIndex == 8) {
            nextByte();
            if (currentByte == -1) return -1;
        }
        int retVal = (currentByte >> (7 - bitIndex)) & 1;
        bitIndex++;
        bitLog.append(retVal == 0 ? '0' : '1');
        totalBits++;
        return retVal;
    }

    /**
     * Reads {@code numOfBits} bits (≤ 64) and returns them as a {@code long},
     * with the first bit read occupying the most-significant position.
     */
    public long readBits(int numOfBits) throws IOException {
        if (numOfBits > 64)
            throw new IllegalArgumentException("Can not readByte more then 64 bit");
        long value = 0;
        for ( int i = 0; i < numOfBits; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    /** Skips remaining bits in the current byte and returns the padding value. */
    public long alignToByte() throws IOException {
        return readBits(8 - bitIndex);
    }
}
