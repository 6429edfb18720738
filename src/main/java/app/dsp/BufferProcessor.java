package app.dsp;

import java.nio.FloatBuffer;

/**
 * Receives one block of float samples per call.
 */
public interface BufferProcessor {
    void process(FloatBuffer floatSamples, int noteBufferSize, int bufferSize) throws CloneNotSupportedException;
}
