/*
 * writeFrame and finish hold the muxer's monitor and write on the caller's thread. writeAudio only
 * queues PCM under the pendingAudio lock, and that audio is written just before the next frame or
 * at finish. Timestamps are counters, frame numbers for video and sample counts for audio, reset
 * by each open.
 */
package app.camera.preview;

import org.jcodec.api.transcode.AudioFrameWithPacket;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a session's frames as H.264, and its audio as PCM, into an MP4 file (JCodec). An address
 * such as "rtmp://..." is a live push server, which is not reached from here: opening it fails.
 */
public class Muxer {
    public String outputPath;
    private SeekableByteChannel channel;
    private volatile SinkImpl sink;
    private final List<AudioFrameWithPacket> pendingAudio = new ArrayList<>();
    private int fps;
    private int frameNo;
    private long audioFrames;
    private int audioPackets;

    public Muxer(String outputPath) {
        this.outputPath = outputPath;
    }

    /** Opens the output (the params' publish address if set): 0, or -1 if it cannot be opened. */
    public int initMuxer(MuxerParams params) {
        // Always opens at 25 fps; a publish address overrides any file path set before.
        if (params.vPublishUrl != null) {
            outputPath = params.vPublishUrl;
        }
        return open(25);
    }

    public synchronized int open(int fps) {
        // Already open: nothing is reset and 0 is returned, so only the first open per file takes
        // effect; a new open restarts all counters at 0.
        if (sink != null) {
            return 0;
        }
        if (outputPath == null || outputPath.contains("://")) {
            return -1;
        }
        try {
            channel = NIOUtils.writableChannel(new File(outputPath));
            sink = SinkImpl.createWithStream(channel, Format.MOV, Codec.H264, Codec.PCM);
            sink.init();
            this.fps = fps;
            frameNo = 0;
            audioFrames = 0;
            audioPackets = 0;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A YUV 4:2:0 picture as the next frame, 1/fps s after the last. */
    public synchronized void writeFrame(Picture picture) throws IOException {
        // Audio queued before this frame goes out ahead of it, keeping the file's data in arrival
        // order.
        flushAudio();
        // pts is frameNo at timescale fps with duration 1: at 25 fps frame 50 sits at 2 s. Every
        // frame is marked a key frame.
        Packet packet = Packet.createPacket(null, frameNo, fps, 1, frameNo, Packet.FrameType.KEY, null);
        sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(picture, 0)));
        frameNo++;
    }

    /**
     * 16-bit little-endian PCM from the audio thread: queued, and written with the next video frame
     * or at the end. Dropped until the first video frame has opened the output.
     */
    public void writeAudio(byte[] pcm, int length, int sampleRate, int channels) {
        // Only the list's lock is taken, not the muxer's, so the audio thread does not wait while
        // a frame is encoded.
        synchronized (pendingAudio) {
            if (sink == null) {
                return;
            }
            AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
            int frames = format.bytesToFrames(length);
            // pts counts samples at timescale sampleRate: after 2646 samples at 44100 Hz the next
            // packet sits at 0.06 s.
            Packet packet = Packet.createPacket(null, audioFrames, sampleRate, frames, audioPackets++, Packet.FrameType.KEY, null);
            // Copied because the caller reuses its buffer for the next read.
            AudioBuffer audio = new AudioBuffer(ByteBuffer.wrap(pcm.clone(), 0, length), format, frames);
            pendingAudio.add(new AudioFrameWithPacket(audio, packet));
            audioFrames += frames;
        }
    }

    private void flushAudio() throws IOException {
        List<AudioFrameWithPacket> audio;
        synchronized (pendingAudio) {
            // Swapped out under the lock and written outside it, so writeAudio is not held up by
            // output.
            audio = new ArrayList<>(pendingAudio);
            pendingAudio.clear();
        }
        for (AudioFrameWithPacket frame : audio) {
            sink.outputAudioFrame(frame);
        }
    }

    /** Writes the file's index and closes it. */
    public synchronized void finish() throws IOException {
        if (sink != null) {
            flushAudio();
            sink.finish();
            channel.close();
            // Cleared so a second finish does nothing and writeAudio drops again until the next
            // open.
            sink = null;
        }
    }
}
