package app.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class CodecBuffers {
    // Buffers are taken from the codec per index; the arrays are left unset.

    public final MediaCodec codec;
    public final ByteBuffer[] inputBuffers;
    public final ByteBuffer[] outputBuffers;

    public CodecBuffers(MediaCodec codec) {
        this.codec = codec;
        this.inputBuffers = null;
        this.outputBuffers = null;
    }

    /**
     * The index must be one the codec handed out for input. The buffer is fetched from the codec
     * on every call.
     */
    public ByteBuffer inputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    public ByteBuffer outputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }
}
