// Stand-in for the native Opus decoder library, which can't be had: it decodes mono Opus frames to 16-bit PCM with the pure-Java Concentus decoder.
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private io.github.jaredmdobson.concentus.OpusDecoder mDecoder;

    public void init(int sampleRate) {
        try {
            mDecoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, 1);
        } catch (OpusException e) {
            throw new IllegalArgumentException("unsupported sample rate " + sampleRate, e);
        }
    }

    /** Decodes one frame into pcm (16-bit little-endian) and returns the number of samples. */
    public int decode(byte[] encoded, byte[] pcm) {
        try {
            return mDecoder.decode(encoded, 0, encoded.length, pcm, 0, pcm.length / 2, false);
        } catch (OpusException e) {
            throw new IllegalStateException("opus decode failed", e);
        }
    }
}
