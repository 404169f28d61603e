/*
 * Decodes a codeword symbol. Codewords read from the image are corrected in place, first a
 * 20-codeword leading block and then the rest as two interleaved halves. The size of the halves
 * depends on the format in the low four bits of the first codeword. The corrected data codewords,
 * without the leading check codewords, go to BitStreamParser.decode.
 */
package codec;

import cc.d_2;
import cc.h_2;

import java.util.Map;

import lc.e_2;

public final class StreamDecoder {
    public final lc.c_2 rsDecoder = new lc.c_2(lc.a_2.o);

    // Mode 0 corrects the whole block; modes 1 and 2 correct only the even or the odd interleaved codewords.
    public final void correctErrors(byte[] dataCodewords, int offset, int dataSize, int codewordsSize, int numDataCodewords)
            throws d_2 {
        int numCodewords = dataSize + codewordsSize;
        // Mode 0 packs every codeword and halves nothing. Modes 1 and 2 take every second
        // codeword, so the array and the check count are halved. For example, 84 + 40 = 124 in
        // mode 1 gives 62 entries from indices 0, 2, 4 and so on, with 20 check codewords.
        int blockSize = numDataCodewords == 0 ? 1 : 2;
        int[] codewordsInts = new int[numCodewords / blockSize];

        for(int i = 0; i < numCodewords; ++i) {
            if (numDataCodewords == 0 || i % 2 == numDataCodewords - 1) {
                codewordsInts[i / blockSize] = dataCodewords[i + offset] & 255;
            }
        }

        try {
            this.rsDecoder.a(codewordsInts, codewordsSize / blockSize);
        } catch (e_2 e) {
            throw d_2.a();
        }

        // Only the first dataSize positions are written back, so the check codewords in the array
        // keep the values that were read.
        for(int i = 0; i < dataSize; ++i) {
            if (numDataCodewords == 0 || i % 2 == numDataCodewords - 1) {
                dataCodewords[i + offset] = (byte)codewordsInts[i / blockSize];
            }
        }

    }

    public jc.e_2 decode(jc.b_2 image, Map hints)
            throws d_2, h_2 {
        CodewordReader pcf = new CodewordReader(image);
        byte[] data = pcf.readCodewords();
        // The first 20 codewords (10 data, 10 check) are corrected before byte 0 is trusted for
        // the format.
        this.correctErrors(data, 0, 10, 10, 0);
        int formatID = data[0] & 15;
        byte[] dataCodewords;
        switch (formatID) {
            case 2:
            case 3:
            case 4:
                // Both formats span indices 20 to 143 (84 + 40 or 68 + 56 is 124), so data must
                // hold at least 144 bytes.
                this.correctErrors(data, 20, 84, 40, 1);
                this.correctErrors(data, 20, 84, 40, 2);
                dataCodewords = new byte[94];
                break;
            case 5:
                this.correctErrors(data, 20, 68, 56, 1);
                this.correctErrors(data, 20, 68, 56, 2);
                dataCodewords = new byte[78];
                break;
            default:
                throw h_2.a();
        }

        System.arraycopy(data, 0, dataCodewords, 0, 10);
        // Indices 10 to 19 hold check codewords and are skipped: 94 = 10 + 84 and 78 = 10 + 68.
        System.arraycopy(data, 20, dataCodewords, 10, dataCodewords.length - 10);
        return BitStreamParser.decode(dataCodewords, formatID);
    }
}
