/*
 * Parses a tone schedule once and installs a Robolectric AudioRecord source provider that
 * synthesizes it. Each recorder gets its own source, created on its first read, with its own
 * sample counter, phase and start time, so every recorder hears the schedule from the beginning.
 * Reads fill 16-bit little-endian samples from next and then sleep in paced until wall time
 * catches up with the samples produced, while fedMillis totals what all recorders have read since
 * the last play.
 */
package cn.taldetia.partner.host;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone for the start and the tests: every AudioRecord the app opens (Robolectric's
 * shadow) hears, in real time and from its own start, the tones given as "HZ:SECONDS,HZ:SECONDS,..." (sine
 * waves at half scale, 16-bit PCM at the recorder's rate); silence follows the last tone, and a last tone
 * without seconds ("440") plays on. A read into an array gives at most 20 ms.
 */
public final class Microphone
{
    /**
     * Shared by every recorder and reset by each play.
     */
    private static final AtomicLong fedMillis = new AtomicLong();

    private Microphone() { }

    public static void play(String tones)
    {
        // Without a schedule the provider stays as it was.
        if (tones == null)
        {
            return;
        }
        System.out.println("mic: " + tones);
        String[] parts = tones.split(",");
        double[] hz = new double[parts.length];
        double[] ends = new double[parts.length];
        double end = 0;
        for (int i = 0; i < parts.length; i++)
        {
            String[] tone = parts[i].trim().split(":");
            hz[i] = Double.parseDouble(tone[0]);
            // ends holds cumulative end times: "440:1,880:0.5" gives 1 and 1.5 s, and "440:1,880"
            // gives 1 and infinity, so 880 never stops.
            end += tone.length > 1 ? Double.parseDouble(tone[1]) : Double.POSITIVE_INFINITY;
            ends[i] = end;
        }
        fedMillis.set(0);
        // The shadow asks for the source at every read: each recorder keeps its own.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource()
        {
            final int rate = record.getSampleRate();
            final long startNanos = System.nanoTime();
            long sample;
            double phase;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
            {
                // At most rate / 50 samples, 20 ms: 882 samples, 1764 bytes, at 44100 Hz; an odd
                // size loses its last byte.
                int bytes = 2 * Math.min(size / 2, rate / 50);
                for (int i = 0; i < bytes; i += 2)
                {
                    short value = next();
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                return paced(bytes);
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking)
            {
                // Direct reads fill the whole size with absolute puts, leaving the buffer's
                // position alone, and have no 20 ms cap.
                for (int i = 0; i + 1 < sizeInBytes; i += 2)
                {
                    short value = next();
                    buffer.put(i, (byte) value);
                    buffer.put(i + 1, (byte) (value >> 8));
                }
                return paced(sizeInBytes);
            }

            private short next()
            {
                // Time of this sample since the recorder's start; channels are not counted, so
                // every sample advances time by 1 / rate.
                double t = (double) sample++ / rate;
                int tone = 0;
                // The first tone whose end lies after t plays; past the last end the result is
                // silence.
                while (tone < ends.length && t >= ends[tone])
                {
                    tone++;
                }
                if (tone == ends.length)
                {
                    return 0;
                }
                // The phase accumulates rather than being recomputed from t, so a change of
                // frequency does not jump the waveform.
                phase += 2 * Math.PI * hz[tone] / rate;
                // Half scale: peaks reach about ±16384.
                return (short) Math.round(0.5 * 32767 * Math.sin(phase));
            }

            private int paced(int bytes)
            {
                // Integer division per read: 882 samples at 44100 Hz add 20 ms, while a shorter
                // read can round down.
                fedMillis.addAndGet(bytes / 2 * 1000L / rate);
                // due is how far the samples produced so far run ahead of the wall time since the
                // recorder started; only a positive lead sleeps.
                long due = startNanos + sample * 1_000_000_000L / rate - System.nanoTime();
                if (due > 0)
                {
                    try
                    {
                        // Split into whole milliseconds and the remaining nanoseconds, which
                        // Thread.sleep takes separately.
                        Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
                return bytes;
            }
        }));
    }

    /** How much sound all records have read so far, in ms. */
    public static long fedMillis()
    {
        return fedMillis.get();
    }
}
