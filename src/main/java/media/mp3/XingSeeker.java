/*
 * Converts between playback time and byte position in an MP3 stream using a Xing header's frame
 * count, data size and 100-entry table of contents. The static factory reads the header frame and
 * derives the duration. It builds a seeker that can seek only when the header also carries the
 * data size and the table. Time-to-position lookups (h) interpolate inside the table, and
 * position-to-time lookups (b) go the other way. Table entries are fractions of the data size
 * scaled to 0..256.
 */
package media.mp3;

import h6.i1_2;

import h8.d0_2;
import h8.y0_2;

import l6.y_2;
import l6.z_2;

public final class XingSeeker implements g_2 {
    /**
     * End of the audio data (start plus size), or -1 when the header gave no size.
     */
    public final long e;
    public final int b;
    public final long d;
    public final long a;
    /**
     * Percent-indexed table of scaled byte positions; null makes the stream unseekable.
     */
    public final long[] f;
    public final long c;

    public XingSeeker(long dataStart, int frameSize, long durationUs) {
        this(dataStart, frameSize, durationUs, -1L, null);
    }

    public XingSeeker(long dataStart, int frameSize, long durationUs, long dataSize, long[] tableOfContents) {
        this.a = dataStart;
        this.b = frameSize;
        this.c = durationUs;
        this.f = tableOfContents;
        this.d = dataSize;
        this.e = dataSize != -1 ? dataStart + dataSize : -1L;
    }

    /**
     * Returns null when flag bit 1 (frame count present) is clear or the count is 0. A
     * duration-only seeker is built unless both bits 2 and 4 (size and table) are set. In that
     * case 100 table entries are read in order after the size.
     */
    public static XingSeeker a(long inputLength, long position, i1_2.a_2 header, d0_2 frame) {
        int frameCount;
        int samplesPerFrame = header.g;
        int sampleRate = header.d;
        int flags = frame.n();
        if ((flags & 1) != 1 || (frameCount = frame.H()) == 0) {
            return null;
        }
        long durationUs = y0_2.Q0(frameCount, samplesPerFrame * 1000000L, sampleRate);
        if ((flags & 6) != 6) {
            return new XingSeeker(position, header.c, durationUs);
        }
        long dataSize = frame.F();
        long[] tableOfContents = new long[100];
        for (int i = 0; i < 100; i++) {
            tableOfContents[i] = frame.D();
        }
        // A size that disagrees with the known input length is only logged; the header's size is
        // still used.
        if (inputLength != -1) {
            long dataEnd = position + dataSize;
            if (inputLength != dataEnd) {
                StringBuilder sb = new StringBuilder(67);
                sb.append("XING data size mismatch: ");
                sb.append(inputLength);
                sb.append(", ");
                sb.append(dataEnd);
                h8.t_2.i("XingSeeker", sb.toString());
            }
        }
        return new XingSeeker(position, header.c, durationUs, dataSize, tableOfContents);
    }

    /**
     * Time at a whole-percent mark, multiplied before dividing to keep precision; for example, a
     * 200,000,000 us duration at index 25 gives 50,000,000. Index 100 yields the full duration,
     * which b relies on for the last slot.
     */
    public final long c(int tableIndex) {
        return (this.c * tableIndex) / 100;
    }

    @Override
    public long d() {
        return this.e;
    }

    @Override
    public long i() {
        return this.c;
    }

    @Override
    public y_2.a_2 h(long timeUs) {
        long nextEntry;
        // Without a table, every seek lands on the first frame after the Xing frame, at time 0.
        if (!e()) {
            return new y_2.a_2(new z_2(0L, this.a + this.b));
        }
        long clampedTimeUs = y0_2.r(timeUs, 0L, this.c);
        // Example: a 10 s duration and a 2.55 s request give percent 25.5, so the position is
        // halfway between table entries 25 and 26.
        double percent = (clampedTimeUs * 100.0) / this.c;
        double scaledPosition = 0.0d;
        if (percent > 0.0d) {
            if (percent >= 100.0d) {
                scaledPosition = 256.0d;
            } else {
                int index = (int) percent;
                long[] toc = this.f;
                h8.a_2.h(toc);
                double entry = toc[index];
                if (index == 99) {
                    // The slot after entry 99 ends at 256, the scaled end of the data.
                    nextEntry = 256;
                } else {
                    nextEntry = toc[index + 1];
                }
                scaledPosition = entry + ((nextEntry - entry) * (percent - index));
            }
        }
        // Scales back from 0..256 to bytes and clamps to [frame size, size - 1], so a seek never
        // lands inside the Xing frame or past the data. Example: 128 with a size of 1,000,000
        // gives 500,000.
        long offset = y0_2.r(Math.round((scaledPosition / 256.0d) * this.d), this.b, this.d - 1);
        return new y_2.a_2(new z_2(clampedTimeUs, this.a + offset));
    }

    @Override
    public boolean e() {
        return this.f != null;
    }

    @Override
    public long b(long position) {
        long nextEntry;
        long offset = position - this.a;
        // Positions at or before the end of the Xing frame map to time 0.
        if (!e() || offset <= this.b) {
            return 0L;
        }
        long[] toc = this.f;
        h8.a_2.h(toc);
        // Same 0..256 scale as the table; for example, offset 250,000 of 1,000,000 gives 64.0.
        double scaledPosition = (offset * 256.0d) / this.d;
        int index = y0_2.i(toc, (long) scaledPosition, true, true);
        long indexTimeUs = c(index);
        long indexEntry = toc[index];
        double interpolation = 0.0d;
        if (index == 99) {
            nextEntry = 256;
        } else {
            nextEntry = toc[index + 1];
        }
        // Equal neighbouring entries leave nothing to interpolate between
        if (indexEntry != nextEntry) {
            interpolation = (scaledPosition - indexEntry) / (nextEntry - indexEntry);
        }
        // Spreads the interpolation across the time between this percent mark and the next.
        long timeSpanUs = c(index + 1) - indexTimeUs;
        return indexTimeUs + Math.round(interpolation * timeSpanUs);
    }
}
