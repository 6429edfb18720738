/*
 * A single boolean query, isOpenMidi, for implementers to answer.
 */
package audio;

public interface OpenMidiSource {
    boolean isOpenMidi();
}
