/*
 * Forwards each sample window to a MelCRNN1Raw engine, then reads back the engine's recent peak
 * and keeps a held copy that decays slowly. Ceiling and floor map onto the engine's onset and
 * release thresholds, and gain is set in decibels and passed on as a linear factor. Every
 * operation checks for a missing engine, which release causes: getters throw, setters do nothing,
 * describe returns a fixed text and process is skipped.
 */
package app.dsp;

import com.galnero.audioanalysis.MelCRNN1Raw;

import java.nio.FloatBuffer;

public final class LevelLimiter implements LevelProcessor {
    public MelCRNN1Raw engine;
    public float peak = 1.0e-4f;
    public float smoothedPeak = peak;
    public float gain = 1.0f;

    /**
     * Each process call without a larger peak multiplies smoothedPeak by this factor, so N calls
     * shrink it by this factor to the Nth power.
     */
    private static final float kPeakKp = 0.9970703f;

    @Override
    public float getFloor() {
        if (engine != null)
            return engine.releaseThreshold;
        else
            throw new NullPointerException();
    }

    @Override
    public void setCeiling(float value) {
        // The ceiling is accepted only strictly between the current floor and 1, and is otherwise
        // ignored. With a floor of 0.3, both 0.2 and 1.0 are dropped.
        if (engine != null
                && engine.releaseThreshold < value && value < 1.0f) {
            engine.onsetThreshold = value;
        }
    }

    @Override
    public void setFloor(float value)
    {
        // The floor is accepted when it lies strictly between 0 and the current ceiling, or when
        // it is exactly -1, which describe reports as PeakMode true.
        if (engine != null
                && ((0.f < value && value < engine.onsetThreshold)
                || -1.f == value)) {
            engine.releaseThreshold = value;
        }
    }

    @Override
    public float getCeiling() {
        if (engine != null)
            return engine.onsetThreshold;
        else
            throw new NullPointerException();
    }

    @Override
    public String describe(String option) {
        if (engine == null)
            return "Uninitialized";

        // The option argument is ignored; both checksums are printed in uppercase hex.
        return String.format(
            "{\"AMT_CRC32\":%X,\n\"Unmix_CRC32\":%X,\n\"PeakMode\":%b}",
            engine.amtChecksum,
            engine.unmixChecksum,
            -1.f == engine.releaseThreshold
        );
    }

    @Override
    public void release() {
        // Closes the engine's interpreters and drops the engine, so later getters throw.
        if (engine != null)
            engine.close();
        engine = null;
    }

    @Override
    public void process(FloatBuffer samples, int offset, int count) throws CloneNotSupportedException {

        if (engine != null) {
            engine.process(samples, offset, count);
            // The peak is read after the engine has processed this window. smoothedPeak jumps to a
            // larger peak at once and otherwise decays, so 0.5 becomes about 0.4985 one call
            // later.
            peak = engine.recentPeak();
            // peak hold with slow decay
            smoothedPeak = Math.max(peak, smoothedPeak * kPeakKp);
        }
    }

    public float setGainDb(float db) {
        // Converts decibels to amplitude as 10 to the power db/20, so 6 dB gives about 1.995 and
        // -20 dB gives 0.1.
        gain = (float) Math.pow(10.0, db * 0.05);

        // The gain is stored and returned even with no engine; only an attached engine receives
        // it.
        if (engine != null)
            engine.setGainLinear(gain);
        return gain;
    }
}
