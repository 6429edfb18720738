/*
 * Extends the sample processor with ceiling and floor thresholds, a text description and release.
 */
package app.dsp;

public interface LevelProcessor extends BufferProcessor {

    void setCeiling(float value);

    float getCeiling();

    void setFloor(float value);

    float getFloor();

    String describe(String option);

    void release();
}
