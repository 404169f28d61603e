/*
 * Puts one API over a progress bar that is either a plain SeekBar or a WaveformSeekBar. Progress
 * is kept as an integer from 0 to maxProgress and is converted to and from the fraction the
 * waveform bar uses. create swaps which bar is visible and wraps the waveform bar. loadWaveform
 * decodes an audio file with Amplituda and installs an AmplitudeSampler, or a flat placeholder if
 * there is no path. Listeners always receive integer progress, whichever bar is behind the
 * controller.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.frolo.waveformseekbar.WaveformSeekBar;
import com.quadatro.viva.QuadatroApplication;
import logging.Logger;

import java.util.List;

import linc.com.amplituda.Amplituda;
import linc.com.amplituda.AmplitudaResult;
import linc.com.amplituda.callback.AmplitudaErrorListener;
import linc.com.amplituda.callback.AmplitudaSuccessListener;
import linc.com.amplituda.exceptions.AmplitudaException;

public class SeekBarController {

    private final android.content.Context context;
    private final View view;
    /**
     * Defaults to 100 and drives both conversions, so setMaxValue should be called before
     * setProgressValue for the fractions to line up.
     */
    private int minProgress = 0;
    private int maxProgress = 100;
    /**
     * Set in milliseconds once Amplituda finishes decoding.
     */
    private long duration;

    private static void logError(AmplitudaException error) {
        Logger.forTag("WaveSeekAudio").report(error);
    }

    public static SeekBarController create(android.content.Context context, SeekBar seekBar, WaveformSeekBar waveformSeekBar) {
        // Returns null if either bar is missing; a null context falls back to the application
        // instance.
        if (seekBar == null || waveformSeekBar == null) return null;
        if (context == null) context = QuadatroApplication.getInstance();
        seekBar.setVisibility(View.GONE);
        waveformSeekBar.setVisibility(View.VISIBLE);
        return new SeekBarController(context, waveformSeekBar);
    }

    public SeekBarController(android.content.Context context, WaveformSeekBar waveformSeekBar) {
        this.context = context;
        this.view = waveformSeekBar;
    }

    public void bringToFront() {
        view.bringToFront();
    }

    public void useDefaultWaveform() {
        if (view instanceof SeekBar) return;
        // A flat waveform of 40 bars, each 2 out of 25. This matches AmplitudeSampler's bar count
        // and scale, so swapping between the two keeps the same dimensions.
        WaveformSeekBar.Waveform sampler = new WaveformSeekBar.Waveform() {
            @Override
            public int getAmplitudeAt(int index) {
                return 2;
            }

            @Override
            public int getSize() {
                return 40;
            }

            @Override
            public int getMaxAmplitude() {
                return 25;
            }
        };
        ((WaveformSeekBar) this.view).setWaveform(sampler, false);
    }

    public Object getTag() {
        return view.getTag();
    }

    private void onAmplitudesReady(AmplitudaResult result) {
        // The duration is read in milliseconds before the sampler replaces any placeholder
        // waveform.
        List amplitudes = result.amplitudesAsList();
        setDuration(result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS));
        AmplitudeSampler sampler = new AmplitudeSampler(this, amplitudes);
        ((WaveformSeekBar) this.view).setWaveform(sampler, false);
    }

    /**
     * Converts a fraction to integer progress: 0.25 with maxProgress 100 gives 25. A zero or
     * negative fraction, or a zero or negative maximum, gives 0.
     */
    private int toScaledInt(float value) {
        if (maxProgress <= 0 || value <= 0.0F) {
            return 0;
        }
        return (int) (maxProgress * value);
    }

    public void loadWaveform(String path) {
        if (view instanceof SeekBar) return;
        // A null or blank path shows the flat placeholder instead of calling Amplituda.
        if (path == null || path.trim().equals("")) {
            useDefaultWaveform();
            return;
        }
        Amplituda amplituda = new Amplituda(this.context);
        AmplitudaSuccessListener successListener = result -> onAmplitudesReady(result);
        AmplitudaErrorListener errorListener = error -> logError(error);
        // Results arrive through the listeners. Success builds the sampled waveform; failure is
        // only reported under the "WaveSeekAudio" tag and leaves the current waveform in place.
        amplituda.processAudio(path.trim()).get(successListener, errorListener);
    }

    /**
     * Converts integer progress to a fraction: 30 with maxProgress 100 gives 0.3. A maximum of 0
     * or less gives 0.
     */
    private float toFraction(int progress) {
        if (maxProgress <= 0) return 0.0F;
        return (float) progress / maxProgress;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnabledState(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void setMaxValue(int max) {
        // Stored for both bar kinds, because the waveform's conversions use it, but only a SeekBar
        // also gets it as its own maximum.
        maxProgress = max;
        if (view instanceof SeekBar) {
            ((SeekBar) view).setMax(max);
        }
    }

    public void setChangeListener(final SeekListener listener) {
        // A null listener is ignored, which leaves any earlier listener in place.
        if (listener == null) return;
        if (view instanceof SeekBar) {
            ((SeekBar) view).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    listener.onProgressChanged2(SeekBarController.this, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    listener.onTrackingStarted(SeekBarController.this);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    listener.onTrackingStopped(SeekBarController.this);
                }
            });
        } else {
            ((WaveformSeekBar) view).setCallback(new WaveformSeekBar.Callback() {
                @Override
                public void onStopTrackingTouch(WaveformSeekBar waveformSeekBar) {
                    listener.onTrackingStopped(SeekBarController.this);
                }

                @Override
                public void onStartTrackingTouch(WaveformSeekBar waveformSeekBar) {
                    listener.onTrackingStarted(SeekBarController.this);
                }

                @Override
                public void onProgressInPercentageChanged(WaveformSeekBar waveformSeekBar, float percent, boolean fromUser) {
                    // The waveform reports a fraction, which is scaled here so that both bar kinds
                    // give the listener integer progress.
                    listener.onProgressChanged2(SeekBarController.this, toScaledInt(percent), fromUser);
                }
            });
        }
    }

    public void setProgressValue(int progress) {
        if (view instanceof SeekBar) {
            // The bar is only updated when the value differs, which skips redundant sets when the
            // same progress is pushed repeatedly.
            if (progress != ((SeekBar) view).getProgress()) {
                ((SeekBar) view).setProgress(progress);
            }
        } else {
            float percent = toFraction(progress);
            if (((WaveformSeekBar) view).getProgressPercent() != percent) {
                ((WaveformSeekBar) view).setProgressInPercentage(percent);
            }
        }
    }

    public void setTag(Object tag) {
        view.setTag(tag);
    }

    public interface SeekListener {
        /**
         * Despite its name, percent carries integer progress on the 0 to maxProgress scale.
         */
        void onProgressChanged2(SeekBarController controller, int percent, boolean isUser);

        void onTrackingStarted(SeekBarController controller);

        void onTrackingStopped(SeekBarController controller);
    }
}
