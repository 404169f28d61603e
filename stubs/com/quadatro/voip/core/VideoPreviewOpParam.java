/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Parameter of VideoPreview.start. */
public class VideoPreviewOpParam {
}
