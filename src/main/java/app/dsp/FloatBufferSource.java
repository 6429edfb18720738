/*
 * Supplies a float buffer view sized from a byte count given by the caller.
 */
package app.dsp;

import java.nio.FloatBuffer;

public interface FloatBufferSource {
    FloatBuffer getBuffer(int bytesCount);
}
