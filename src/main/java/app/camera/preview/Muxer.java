package app.camera.preview;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Writes a session's frames as H.264 into an MP4 file (JCodec). An address such as "rtmp://..."
 * is a live push server, which is not reached from here: opening it fails.
 */
public class Muxer {
    public String outputPath;
    private SeekableByteChannel channel;
    private SequenceEncoder sequence;

    public Muxer(String outputPath) {
        this.outputPath = outputPath;
    }

    /** Opens the output (the params' publish address if set): 0, or -1 if it cannot be opened. */
    public int initMuxer(MuxerParams params) {
        if (params.vPublishUrl != null) {
            outputPath = params.vPublishUrl;
        }
        return open(25);
    }

    public synchronized int open(int fps) {
        if (sequence != null) {
            return 0;
        }
        if (outputPath == null || outputPath.contains("://")) {
            return -1;
        }
        try {
            channel = NIOUtils.writableChannel(new File(outputPath));
            sequence = SequenceEncoder.createWithFps(channel, new Rational(fps, 1));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void writeFrame(Picture picture) throws IOException {
        sequence.encodeNativeFrame(picture);
    }

    /** Writes the file's index and closes it. */
    public synchronized void finish() throws IOException {
        if (sequence != null) {
            sequence.finish();
            channel.close();
            sequence = null;
        }
    }
}
