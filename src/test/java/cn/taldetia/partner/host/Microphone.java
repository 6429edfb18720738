package cn.taldetia.partner.host;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone for runs and tests: every AudioRecord (Robolectric's shadow) reads a sine tone of
 * the given frequency as 16-bit PCM, at the pace a real microphone gives it at the record's sample rate,
 * at most 20 ms a read.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource
{
    private static final AtomicLong fedMillis = new AtomicLong();
    private final double hz;
    private final int rate;
    private long sample;

    private Microphone(double hz, int rate)
    {
        this.hz = hz;
        this.rate = rate;
    }

    /** Feeds a tone of hz (a number, as the start's option "mic" gives it; null feeds nothing). */
    public static void feed(String hz)
    {
        if (hz == null)
        {
            return;
        }
        System.out.println("mic: " + hz + " Hz");
        double frequency = Double.parseDouble(hz);
        fedMillis.set(0);
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider()
        {
            Microphone source;

            @Override public synchronized ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord record)
            {
                if (source == null || source.rate != record.getSampleRate())
                {
                    source = new Microphone(frequency, record.getSampleRate());
                }
                return source;
            }
        });
    }

    /** How much sound all records have read so far, in ms. */
    public static long fedMillis()
    {
        return fedMillis.get();
    }

    @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
    {
        int samples = Math.min(size / 2, rate / 50);
        for (int i = 0; i < samples; i++, sample++)
        {
            short value = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / rate));
            data[offset + 2 * i] = (byte) value;
            data[offset + 2 * i + 1] = (byte) (value >> 8);
        }
        long millis = samples * 1000L / rate;
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        fedMillis.addAndGet(millis);
        return samples * 2;
    }
}
