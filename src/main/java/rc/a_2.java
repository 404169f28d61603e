/*
 * Decodes a MaxiCode symbol. The detected symbol rectangle is sampled into a 30×33 bit grid. The
 * grid goes to the c_2 decoder with the caller's hints, and the decoded text and raw bytes are
 * wrapped in a result tagged MAXICODE, with the error correction level attached when present.
 */
package rc;

import cc.d_2;
import cc.h_2;
import cc.m_2;
import cc.o_2;
import cc.q_2;
import cc.r_2;
import cc.s_2;

import java.util.Map;

import jc.b_2;
import jc.e_2;

import codec.c_2;

public final class a_2 implements o_2 {
    /**
     * MaxiCode results report no points, so this shared empty array is passed every time.
     */
    public static final s_2[] b = new s_2[0];
    public final c_2 a = new c_2();

    /**
     * Samples each module at its centre; throws m_2 when no symbol rectangle is found. Example
     * with width 300 and height 330: row 0 samples y = 5 + top, column 0 samples x = 5 + left on
     * even rows and 10 + left on odd rows.
     */
    private static b_2 c(b_2 image) throws m_2 {
        int[] rect = image.g();
        if (rect != null) {
            int left = rect[0];
            int top = rect[1];
            int width = rect[2];
            int height = rect[3];
            b_2 bits = new b_2(30, 33);
            for (int y = 0; y < 33; y++) {
                int rowOffset = ((y * height) + (height / 2)) / 33;
                for (int x = 0; x < 30; x++) {
                    // Odd rows are shifted by half a module
                    if (image.e(((x * width) + (width / 2) + (((y & 1) * width) / 2)) / 30 + left, rowOffset + top)) {
                        bits.m(x, y);
                    }
                }
            }
            return bits;
        }
        throw m_2.a();
    }

    @Override
    public void reset() {
    }

    @Override
    public q_2 b(cc.c_2 image) throws d_2, h_2, m_2 {
        // Same as a with no hints.
        return a(image, null);
    }

    @Override
    public q_2 a(cc.c_2 image, Map hints) throws d_2, h_2, m_2 {
        e_2 decoded;
        b_2 bits = c(image.a());
        decoded = this.a.b(bits, hints);
        q_2 result = new q_2(decoded.h(), decoded.e(), b, cc.a_2.MAXICODE);
        String ecLevel = decoded.b();
        if (ecLevel != null) {
            result.h(r_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }
}
