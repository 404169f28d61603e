/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Parameters of a video codec. */
public class VidCodecParam {
    private final CodecFmtpVector decFmtp = new CodecFmtpVector();
    private final MediaFormatVideo encFmt = new MediaFormatVideo();
    private final MediaFormatVideo decFmt = new MediaFormatVideo();

    VidCodecParam() {
        decFmtp.add(new CodecFmtp("profile-level-id", "42e01e"));
        decFmtp.add(new CodecFmtp("packetization-mode", "1"));
    }

    public CodecFmtpVector getDecFmtp() {
        return decFmtp;
    }

    public MediaFormatVideo getEncFmt() {
        return encFmt;
    }

    public MediaFormatVideo getDecFmt() {
        return decFmt;
    }
}
