/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import java.util.HashSet;
import java.util.Set;

/** An audio port: levels and the ports it transmits to. */
public class AudioMedia extends Media {
    private float rxLevel = 1.0f;
    private float txLevel = 1.0f;
    private final Set<AudioMedia> sinks = new HashSet<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void adjustRxLevel(float level) {
        rxLevel = level;
    }

    public void adjustTxLevel(float level) {
        txLevel = level;
    }

    public void startTransmit(AudioMedia sink) {
        sinks.add(sink);
    }

}
