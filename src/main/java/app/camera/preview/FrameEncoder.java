/*
 * prepare() builds the AudioRecord that start() needs, so it must run first. start() spawns a
 * reader thread that loops while the volatile started flag holds and hands each filled buffer to
 * muxer(). stop() clears the flag, waits, then releases and nulls the recorder, so the next
 * prepare() builds a fresh one.
 */
package app.camera.preview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The session's audio encoder beside the camera's: prepare() opens the microphone, start() records
 * 16-bit PCM on its own thread into the session's muxer, stop() ends it.
 */
public abstract class FrameEncoder {
    public AudioRecord audioRecord;
    public Thread thread;
    public volatile boolean started;
    public int sampleRate = 44100;
    public int channels = 1;

    /** The muxer the audio goes to. */
    public abstract Muxer muxer();

    public void prepare() {
        if (audioRecord != null) {
            return;
        }
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // At least 100 ms of audio: 44100 Hz mono 16-bit gives 44100*1*2/10 = 8820 bytes.
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT),
                sampleRate * channels * 2 / 10);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, size);
    }

    public boolean isReady() {
        return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED && muxer() != null;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        audioRecord.startRecording();
        thread = new Thread(this::capture, "FrameEncoder");
        thread.start();
    }

    void capture() {
        // One read is 20 ms: 1764 bytes at 44100 Hz mono.
        byte[] buffer = new byte[sampleRate * channels * 2 / 50];
        while (started) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            // Zero or negative reads, which are error codes, are skipped.
            if (read > 0) {
                muxer().writeAudio(buffer, read, sampleRate, channels);
            }
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            // Waits up to 2 s for the reader to leave its loop before the recorder is released.
            thread.join(2000);
        } catch (InterruptedException ignored) {
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }
}
