/*
 * Turns a list of decoded audio amplitudes into the fixed 40-bar waveform that WaveformSeekBar
 * draws. Each bar is one sample or the average of a group of samples, plus 2 so that no bar is
 * drawn empty. The group size is computed on the first bar request that has enough samples and is
 * then cached in sampleStep.
 */
package com.quadatro.viva.activities.messenger;

import com.frolo.waveformseekbar.WaveformSeekBar;

import java.util.List;

public class AmplitudeSampler implements WaveformSeekBar.Waveform {
    private int sampleStep;
    private final List amplitudes;
    private final SeekBarController controller;

    public AmplitudeSampler(SeekBarController controller, List amplitudes) {
        this.controller = controller;
        this.amplitudes = amplitudes;
        this.sampleStep = 0;
    }

    @Override
    public int getAmplitudeAt(int index) {
        if (amplitudes.size() == 0) {
            return placeholderValue();
        }
        // With fewer than 40 samples, bars beyond the end of the list repeat the last sample
        // instead of going flat.
        if (index >= amplitudes.size()) {
            return ((Integer) amplitudes.get(amplitudes.size() - 1)) + placeholderValue();
        }
        // With 100 samples the step is round(2.5) = 3, so bar 5 averages samples 15 to 17. Bar 39
        // starts at 117, past the end of the list, so its sum is 0 and it gets 2.
        int step = computeStep();
        if (step == 0) {
            return index < amplitudes.size() ? (Integer) amplitudes.get(index) + placeholderValue() : placeholderValue();
        }
        // Average the group of samples that falls into this bar
        int baseIndex = index * step;
        int sum = 0;
        for (int i = 0; i < step; ++i) {
            int sampleIndex = baseIndex + i;
            if (sampleIndex < amplitudes.size()) {
                sum += (Integer) amplitudes.get(sampleIndex);
            }
        }
        if (sum == 0) {
            return placeholderValue();
        }
        return (int) ((float) sum / step) + placeholderValue();
    }

    @Override
    public int getSize() {
        return 40;
    }

    @Override
    public int getMaxAmplitude() {
        return 25;
    }

    private int computeStep() {
        // Below 40 samples the step stays 0 and bars map one to one onto samples.
        if (sampleStep == 0 && amplitudes.size() >= 40) {
            sampleStep = Math.round((float) amplitudes.size() / 40.0F);
        }
        return sampleStep;
    }

    private int placeholderValue() {
        return 2;
    }
}
