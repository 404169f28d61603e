/*
 * Decodes text from a bit sequence read through BitReader in three cursor modes: numeric pairs,
 * alphanumeric characters and byte-like characters. decodeText calls decodeBlock until a block
 * consumes no bits. decodeBlock resets the shared buffer, seeds it with the character held back
 * from the previous block, seeks the cursor and runs decodeNext. decodeNext dispatches to the
 * segment method for the cursor's mode. Each segment method reads characters while its test
 * accepts the bits, then looks for a padding or latch pattern that moves the cursor and changes
 * its mode.
 */
package app.decode;

import app.exceptions.DecodeException;
import app.exceptions.FormatException;
import app.bits.BitReader;

public final class BitStreamDecoder {

    public final BitReader bits;
    /**
     * Position and mode shared by every decoding method; decodeBlock re-seeks it at the start of
     * each block.
     */
    public final BitCursor cursor = new BitCursor();
    /**
     * Text of the current block: cleared by decodeBlock, appended to by the segment methods and
     * copied into each TextResult.
     */
    public final StringBuilder buffer = new StringBuilder();

    public BitStreamDecoder(final BitReader reader) {

        this.bits = reader;
    }

    /**
     * Returns the builder's whole content, including anything it held before the call. A block
     * whose result carries a character passes it on as previous, so it becomes the first character
     * of the next block's text rather than part of this one.
     */
    public String decodeText(final StringBuilder textRef, final int start) throws DecodeException, FormatException {
        int position = start;
        String previous = null;

        TextResult result = decodeBlock(position, previous);
        final String firstText = TextUtils.toText(result.getText());
        if (firstText != null) {
            textRef.append(firstText);
        }
        if (result.hasChar()) {
            previous = String.valueOf(result.getChar());
        } else {
            previous = null;
        }

        // Ends only when decodeBlock hands back the same position it was given, that is, a block
        // consumed no bits.
        while (position != result.getPosition()) {
            final String blockText;
            position = result.getPosition();
            result = decodeBlock(position, previous);
            blockText = TextUtils.toText(result.getText());
            if (blockText != null) {
                textRef.append(blockText);
            }

            if (result.hasChar()) {
                previous = String.valueOf(result.getChar());
            } else {
                previous = null;
            }
        }

        return textRef.toString();
    }

    public TextResult decodeBlock(final int start, final String previous) throws DecodeException {

        // The buffer is shared, so it is cleared before the held-back character goes in front.
        buffer.setLength(0);
        if (previous != null) {
            buffer.append(previous);
        }
        cursor.seek(start);
        final TextResult result = decodeNext();

        // A null result is treated like one without a character: only the text up to the cursor is
        // returned.
        return (result == null || !result.hasChar())
                ? new TextResult(cursor.position(), buffer.toString())
                : new TextResult(cursor.position(), buffer.toString(), result.getChar());
    }

    /**
     * Returns the result of the first segment that reports done. A segment that is not done but
     * moved the cursor, for example by latching to another mode, loops into the segment for the
     * new mode. One that neither finished nor moved returns whatever result it holds, and
     * decodeBlock accepts a null here.
     */
    public final TextResult decodeNext() throws DecodeException {

        int lastPosition;

        // Decode segment by segment until one finishes or the cursor stops moving
        while (true) {
            lastPosition = cursor.position();
            final SegmentResult result;
            if (cursor.isAlphaMode()) {
                result = decodeAlphaSegment();
            } else if (cursor.isByteMode()) {
                result = decodeByteSegment();
            } else {
                result = decodeNumericSegment();
            }

            if (lastPosition != cursor.position() || result.isDone()) {
                if (result.isDone()) {
                    return result.getResult();
                }
            } else {
                return result.getResult();
            }
        }
    }

    /**
     * An end pair finishes the segment at once, keeping its second value as the result's character
     * unless it is single. Otherwise the first value is appended, and a single pair also finishes.
     * After the run, a terminator calls endSegment, skips four bits and reports not done.
     */
    public final SegmentResult decodeNumericSegment() throws DecodeException {

        TextResult result;

        while (isNumericAt(cursor.position())) {
            final PairResult pair = decodeNumeric(cursor.position());
            cursor.seek(pair.getPosition());
            if (pair.isEnd()) {
                result = pair.isSingle()
                        ? new TextResult(cursor.position(), buffer.toString())
                        : new TextResult(cursor.position(), buffer.toString(), pair.getSecond());

                return new SegmentResult(result, true);
            }

            buffer.append(pair.getFirst());

            if (pair.isSingle()) {
                return new SegmentResult(new TextResult(cursor.position(), buffer.toString()), true);
            }

            buffer.append(pair.getSecond());
        }

        if (isTerminator(cursor.position())) {
            cursor.endSegment();
            cursor.skip(4);
        }

        return new SegmentResult(false);
    }

    /**
     * decodeAlpha is called only after isAlphaCharAt accepts the bits, so its throwing default is
     * not reached from here. After the run, three zero bits latch numeric. The 00100 pattern
     * latches alpha, skipping 5 bits, or seeking to the end when 5 or fewer remain.
     */
    public final SegmentResult decodeAlphaSegment() {

        TextResult result;

        while (isAlphaCharAt(cursor.position())) {
            final CharResult textResult = decodeAlpha(cursor.position());
            cursor.seek(textResult.getPosition());
            if (textResult.isEnd()) {
                result = new TextResult(cursor.position(), buffer.toString());
                return new SegmentResult(result, true);
            }
            buffer.append(textResult.getChar());
        }

        if (isZeroPadding(cursor.position())) {
            cursor.skip(3);
            cursor.latchNumeric();
        } else if (isAlphaLatch(cursor.position())) {
            if (cursor.position() + 5 < bits.length()) {
                cursor.skip(5);
            } else {
                cursor.seek(bits.length());
            }
            cursor.latchAlpha();
        }

        return new SegmentResult(false);
    }

    /**
     * Same shape as decodeAlphaSegment over the byte tests, except that after the 00100 pattern it
     * calls endSegment instead of latchAlpha.
     */
    public final SegmentResult decodeByteSegment() throws DecodeException {

        TextResult result;

        while (isByteCharAt(cursor.position())) {
            final CharResult textResult = decodeByteChar(cursor.position());
            cursor.seek(textResult.getPosition());
            if (textResult.isEnd()) {
                result = new TextResult(cursor.position(), buffer.toString());
                return new SegmentResult(result, true);
            }
            buffer.append(textResult.getChar());
        }

        if (isZeroPadding(cursor.position())) {
            cursor.skip(3);
            cursor.latchNumeric();
        } else if (isAlphaLatch(cursor.position())) {
            if (cursor.position() + 5 < bits.length()) {
                cursor.skip(5);
            } else {
                cursor.seek(bits.length());
            }

            cursor.endSegment();
        }

        return new SegmentResult(false);
    }

    /**
     * With 7 bits available, the value minus 8 is split by /11 and %11: 45 gives 37, so 3 and 4,
     * and the cursor advances 7. isNumericAt guarantees the value is at least 8. Near the end, a
     * 4-bit value v gives v-1 and 10 (10 and 10 when v is 0), and the position jumps to the end of
     * input.
     */
    public final PairResult decodeNumeric(final int position) throws DecodeException {

        if (position + 7 > bits.length()) {
            final int chunk = peekBits(position, 4);
            if (chunk == 0) {
                return new PairResult(bits.length(), 10, 10);
            }

            return new PairResult(bits.length(), chunk - 1, 10);
        }

        final int chunk = peekBits(position, 7) - 8;

        return new PairResult(position + 7, (chunk / 11), chunk % 11);
    }

    /**
     * 5 bits first: 15 gives '$' and 5..14 give chars 48..57, '0'..'9'. Then 6 bits: 32..57 give
     * chars 65..90, 'A'..'Z', and 58..62 give '*', ',', '-', '.', '/'.
     */
    public final CharResult decodeAlpha(final int position) {

        int chunk = peekBits(position, 5);
        if (chunk == 15) {
            return new CharResult(position + 5, '$');
        }

        if (chunk >= 5 && chunk < 15) {
            return new CharResult(position + 5, (char) (chunk + 43));
        }

        chunk = peekBits(position, 6);
        if (chunk >= 32 && chunk < 58) {
            return new CharResult(position + 6, (char) (chunk + 33));
        }

        switch (chunk) {
            case 58:
                return new CharResult(position + 6, (char) 42);

            case 59:
                return new CharResult(position + 6, (char) 44);

            case 60:
                return new CharResult(position + 6, (char) 45);

            case 61:
                return new CharResult(position + 6, (char) 46);

            case 62:
                return new CharResult(position + 6, (char) 47);

            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + chunk);
        }
    }

    /**
     * With 7 bits left, true when any of the first four bits is set: 0001000 is 8 and passes,
     * 0000111 is 7 and fails. Nearer the end, 4 remaining bits are enough.
     */
    public final boolean isNumericAt(final int position) {

        if (position + 7 > bits.length()) {
            return position + 4 <= bits.length();
        }

        for (int index = position; index < position + 3; index++) {
            if (bits.bitAt(index)) {
                return true;
            }
        }

        return bits.bitAt(position + 3);
    }

    /**
     * True when the next bits, up to four, are all zero. Near the end fewer zeros suffice, but
     * with no bits left the result is false.
     */
    public final boolean isTerminator(final int position) {

        if (position + 1 > bits.length()) {
            return false;
        }

        for (int index = 0; index < 4; index++) {
            if (index + position >= bits.length()) {
                break;
            }

            if (bits.bitAt(index + position)) {
                return false;
            }
        }

        return true;
    }

    public final boolean isAlphaCharAt(final int position) {

        if (position + 5 > bits.length()) {
            return false;
        }

        int chunk = peekBits(position, 5);
        if (chunk >= 5 && chunk < 16) {
            return true;
        }

        if (position + 6 > bits.length()) {
            return false;
        }

        chunk = peekBits(position, 6);

        return chunk >= 16 && chunk < 63;
    }

    /**
     * Matches 00100, checking only bits that exist, so a truncated 001 or 0010 at the end also
     * matches.
     */
    public final boolean isAlphaLatch(final int position) {

        if (position + 1 > bits.length()) {
            return false;
        }

        for (int index = 0; index < 5; index++) {
            if (index + position >= bits.length()) {
                break;
            }

            if (index == 2) {
                if (!bits.bitAt(position + 2)) {
                    return false;
                }
            } else if (bits.bitAt(index + position)) {
                return false;
            }
        }

        return true;
    }

    public final boolean isZeroPadding(final int position) {

        if (position + 3 > bits.length()) {
            return false;
        }

        for (int index = position; index < position + 3; index++) {
            if (bits.bitAt(index)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each width is tested only when that many bits remain, and the accepted ranges match those
     * decodeByteChar maps.
     */
    public final boolean isByteCharAt(final int position) {

        if (position + 5 > bits.length()) {
            return false;
        }

        int chunk = peekBits(position, 5);
        if (chunk >= 5 && chunk < 16) {
            return true;
        }

        if (position + 7 > bits.length()) {
            return false;
        }

        chunk = peekBits(position, 7);
        if (chunk >= 64 && chunk < 116) {
            return true;
        }

        if (position + 8 > bits.length()) {
            return false;
        }

        chunk = peekBits(position, 8);
        return chunk >= 232 && chunk < 253;
    }

    /**
     * 5-bit codes decode as in decodeAlpha. 7-bit 64..89 add 1 to give 'A'..'Z', and 90..115 add
     * 7, so 90 gives 97, 'a'. 8-bit 232..252 use the switch, and anything else throws
     * DecodeException.
     */
    public final CharResult decodeByteChar(final int position) throws DecodeException {

        int chunk = peekBits(position, 5);
        if (chunk == 15) {
            return new CharResult(position + 5, '$');
        }

        if (chunk >= 5 && chunk < 15) {
            return new CharResult(position + 5, (char) (chunk + 43));
        }

        chunk = peekBits(position, 7);
        if (chunk >= 64 && chunk < 90) {
            return new CharResult(position + 7, (char) (chunk + 1));
        }

        if (chunk >= 90 && chunk < 116) {
            return new CharResult(position + 7, (char) ((chunk + 7)));
        }

        final char value;
        chunk = peekBits(position, 8);
        switch (chunk) {
            case 232:
                value = '!';
                break;
            case 233:
                value = '"';
                break;
            case 234:
                value = '%';
                break;
            case 235:
                value = '&';
                break;
            case 236:
                value = '\'';
                break;
            case 237:
                value = '(';
                break;
            case 238:
                value = ')';
                break;
            case 239:
                value = '*';
                break;
            case 240:
                value = '+';
                break;
            case 241:
                value = ',';
                break;
            case 242:
                value = '-';
                break;
            case 243:
                value = '.';
                break;
            case 244:
                value = '/';
                break;
            case 245:
                value = ':';
                break;
            case 246:
                value = ';';
                break;
            case 247:
                value = '<';
                break;
            case 248:
                value = '=';
                break;
            case 249:
                value = '>';
                break;
            case 250:
                value = '?';
                break;
            case 251:
                value = '_';
                break;
            case 252:
                value = ' ';
                break;

            default:
                throw DecodeException.create();
        }
        return new CharResult(position + 8, value);
    }

    /**
     * readBits does not compare against length, so callers check the remaining bit count first.
     */
    public int peekBits(final int offset, final int count) {
        return BitStreamDecoder.readBits(this.bits, offset, count);
    }

    // Reads count bits starting at offset, most significant bit first
    public static int readBits(final BitReader bits, final int offset, final int count) {
        // Most significant bit first: bits 1,0,1 with count 3 set shifts 2 and 0, giving 5. The
        // shift binds after the subtraction.
        int value = 0;
        final int length = count;
        for (int index = 0; index < length; index++) {
            if (bits.bitAt(offset + index)) {
                value |= 1 << count - index - 1;
            }
        }
        return value;
    }
}
