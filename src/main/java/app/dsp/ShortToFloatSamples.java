/*
 * Views a byte buffer as native-order 16-bit samples and, on each request, converts them into its
 * own direct float buffer. That float buffer is reused and overwritten by the next call.
 */
package app.dsp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class ShortToFloatSamples implements FloatBufferSource {
    public final FloatBuffer floats;
    public final ShortBuffer shorts;

    public final ByteBuffer bytes;

    public ShortToFloatSamples(ByteBuffer directBytes) {
        bytes = directBytes;
        shorts = bytes.order(ByteOrder.nativeOrder()).asShortBuffer();
        // Twice the input's bytes, since every 2-byte short becomes a 4-byte float.
        floats = ByteBuffer
                .allocateDirect(bytes.capacity() * 2)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

    }

    @Override
    public FloatBuffer getBuffer(int length) {
        shorts.rewind();
        // Two bytes per sample, so a request for 960 bytes converts 480 samples.
        final int samplesLen = length >> 1;
        shorts.limit(samplesLen);

        floats.rewind();
        // For example, -32768 becomes -1.0 and 16384 becomes 0.5.
        for (int i = 0; i < samplesLen; i++) {
            // 16-bit PCM scaled to [-1, 1)
            float sample = shorts.get() * (1.f / 32768.f);
            floats.put(sample);
        }
        // Flipped, so the result runs from position 0 to a limit of samplesLen.
        floats.flip();
        return floats;
    }
}
