// Stand-in for Amplituda (linc.com:amplituda), not served here: the amplitudes read from one
// audio file and its duration.
package linc.com.amplituda;

import java.util.ArrayList;
import java.util.List;

public class AmplitudaResult<T> {
    public enum DurationUnit { SECONDS, MILLIS }

    private final T input;
    private final List<Integer> amplitudes;
    private final long durationMillis;

    AmplitudaResult(T input, List<Integer> amplitudes, long durationMillis) {
        this.input = input;
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public T getAudioSource() {
        return input;
    }

    public List<Integer> amplitudesAsList() {
        return new ArrayList<>(amplitudes);
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.MILLIS ? durationMillis : durationMillis / 1000;
    }
}
