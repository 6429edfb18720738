/*
 * Declares one callback that processes a window of float samples held in a buffer.
 */
package app.dsp;

import java.nio.FloatBuffer;

public interface BufferProcessor {
    void process(FloatBuffer samples, int offset, int count) throws CloneNotSupportedException;
}
