package bitstream;

import java.io.IOException;
import java.io.InputStream;

import text.DebugLog;

/**
 * Extends {@link BitReader} with debug-mode logging capabilities.
 *
 * <p>Every typed read method produces a structured log line:
 * <pre>
 * @NNN  label          <bits> (value)
 * </pre>
 * The {@code @NNN} prefix is the bit offset from the start of the file.
 * The line is padded so that all raw bit patterns end in the same column.
 */
public class LoggingBitReader extends BitReader {

    public LoggingBitReader(InputStream stream) throws IOException {
        super(stream);
    }

    /** Reads a single bit as a boolean flag and logs it. */
    public boolean readFlag(String name) throws IOException {
        boolean value = readBit() != 0;
        logField(name, value ? "1" : "0");
        return value;
    }

    /** Reads an unsigned integer of {@code numOfBits} bits and logs it. */
    public long readLongField(int numOfBits, String name) throws IOException {
        long value = readBits(numOfBits);
        logField(name, String.valueOf(value));
        return value;
    }

    /** Reads a signed Exp-Golomb-coded integer (odd codes positive, even codes negative) and logs it. */
    public int readSignedGolomb(String name) throws IOException {
        int raw = readGolomb();
        boolean odd = (raw & 1) == 1;
        int value = ((raw >> 1) + (odd ? 1 : 0)) * (odd ? 1 : -1);
        logField(name, String.valueOf(value));
        return value;
    }

    /** Skips a flag bit and aligns to the next byte (structural marker, no value logged). */
    public void skipBlock() throws IOException {
        readBit();       // Flag bit
        alignToByte(); // Align to next byte
    }

    /** Reads a {@code numOfBits}-bit integer and logs it. */
    public int readIntField(int numOfBits, String name) throws IOException {
        return (int) readLongField(numOfBits, name);
    }

    /**
     * Decodes a raw Exp-Golomb value: reads a unary prefix (count of 0-bits
     * before the first 1-bit), then reads that many additional bits and
     * combines them with the unary prefix to form the final integer.
     */
    public final int readGolomb() throws IOException {
        int rice = 0;
        while (readBit() == 0) {
            rice += 1;
        }
        return rice > 0 ? (int) ((1 << rice) - 1 + readBits(rice)) : 0;
    }

    /** Reads an unsigned Exp-Golomb-coded integer and logs it. */
    public int readUnsignedGolomb(String name) throws IOException {
        int value = readGolomb();
        logField(name, String.valueOf(value));
        return value;
    }
    public final void logField(String name, String value) {
        StringBuilder line = new StringBuilder();
        String offset = String.valueOf(totalBits - bitLog.getCount());
        int alignZero =  8 - offset.length();

        line.append("@" + offset);

        for(int index = 0; index < alignZero; index++)
        {
            line.append(' ');
        }

        line.append(name);

        alignZero = 100 - (line.length() + bitLog.getCount());
        for(int index = 0; index < alignZero; index++)
        {
            line.append(' ');
        }

        line.append(bitLog).append(" (" + value + ")");
        bitLog.clear();

        DebugLog.log(line.toString());
    }

}
