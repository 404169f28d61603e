package com.quadatro.viva.globaltools;

/**
 * The frame and byte helpers of Encoder under the name the protocol code uses.
 */
public abstract class FrameCodec extends Encoder {
}
