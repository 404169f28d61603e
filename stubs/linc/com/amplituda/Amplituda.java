// Stand-in for Amplituda (linc.com:amplituda), not served here: decodes an audio file with the
// platform's MediaExtractor/MediaCodec and gives one amplitude (0..23) for each 50 ms.
package linc.com.amplituda;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import linc.com.amplituda.exceptions.AmplitudaException;

public class Amplituda {
    private static final int MAX_AMPLITUDE = 23;
    private static final int CHUNK_MILLIS = 50;

    private final Context context;

    public Amplituda(Context context) {
        this.context = context;
    }

    public AmplitudaProcessingOutput<String> processAudio(String path) {
        return new AmplitudaProcessingOutput<>(path);
    }

    static <T> AmplitudaResult<T> decode(T input, String path) throws AmplitudaException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) throw new AmplitudaException("No audio track in " + path, null);
            extractor.selectTrack(track);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            int samplesPerChunk = Math.max(1, sampleRate * channels * CHUNK_MILLIS / 1000);
            List<Integer> amplitudes = new ArrayList<>();
            int peak = 0;
            int inChunk = 0;
            long decodedSamples = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    java.nio.ShortBuffer pcm = out.order(ByteOrder.nativeOrder()).asShortBuffer();
                    while (pcm.hasRemaining()) {
                        peak = Math.max(peak, Math.abs((int) pcm.get()));
                        decodedSamples++;
                        if (++inChunk == samplesPerChunk) {
                            amplitudes.add(peak * MAX_AMPLITUDE / 32768);
                            peak = 0;
                            inChunk = 0;
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true;
                }
            }
            if (inChunk > 0) amplitudes.add(peak * MAX_AMPLITUDE / 32768);
            if (durationUs <= 0) durationUs = decodedSamples * 1000000L / Math.max(1, sampleRate * channels);
            return new AmplitudaResult<>(input, amplitudes, durationUs / 1000);
        } catch (AmplitudaException e) {
            throw e;
        } catch (Exception e) {
            throw new AmplitudaException("Could not decode " + path, e);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
