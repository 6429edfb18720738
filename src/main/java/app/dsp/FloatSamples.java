/*
 * Views a byte buffer as native-order floats and hands out that same view on every request,
 * rewound and limited to the number of floats that fit in the requested byte count.
 */
package app.dsp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FloatSamples implements FloatBufferSource {
    public final FloatBuffer floats;

    public final ByteBuffer bytes;

    public FloatSamples(ByteBuffer directBytes) {
        bytes = directBytes;
        floats = bytes.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public FloatBuffer getBuffer(int length) {
        floats.rewind();
        // Four bytes per float, so a request for 4096 bytes sets the limit to 1024 floats.
        floats.limit(length >> 2);
        return floats;
    }
}
