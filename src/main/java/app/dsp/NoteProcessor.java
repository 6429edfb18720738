/*
 * Feeds sample windows to the native SingleNoteJNI state and drains it one update at a time,
 * wrapping each batch of output frames in a Runnable handed to listener. Each task copies its
 * pairs of 16-bit values out of noteBuffer when it is built, so the buffer can be rewound and
 * handed back for the next update. When a task runs, it converts each pair from fixed point and
 * calls noteListener with a timestamp. The timestamp advances by 10 per frame and carries over
 * between process calls. Each process call sets the input, applies gain, loops updates and then
 * releases the input.
 */
package app.dsp;

import com.galnero.audioanalysis.SingleNoteJNI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function7;

public final class NoteProcessor implements LevelProcessor {

    /**
     * Thresholds are not kept here: setters ignore the value and getters always return 0.
     */
    @Override
    public float getFloor() {
        return 0f;
    }

    @Override
    public void setFloor(float value) {

    }

    @Override
    public void setCeiling(float value) {

    }

    @Override
    public float getCeiling() {
        return 0f;
    }

    @Override
    public String describe(String option) {
        // The option argument is ignored.
        return "Not yet implemented";
    }

    @Override
    public void release() {
        // Only the native output buffer is released here; the input buffer is released at the end
        // of each process call.
        SingleNoteJNI.INSTANCE.releaseOutputBuffer();
    }

    public NoteProcessor() {
        // The native side reports the byte size needed for bufferCount frames, and that size is
        // used to allocate the direct noteBuffer.
        bufferCount = 8;
        // The empty array is passed unchanged to every note callback.
        extras = new float[0];
        noteBufferSize = SingleNoteJNI.INSTANCE.getNoteBufferSize(bufferCount);
        noteBuffer = ByteBuffer.allocateDirect(noteBufferSize);
        // Sets little-endian order, so the getShort reads in the tasks decode bytes in that order.
        noteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void process(FloatBuffer samples, int offset, int count) {
        // The native input is set before gain is applied and before any update runs.
        SingleNoteJNI.INSTANCE.setInputBuffer(samples, offset, count);
        SingleNoteJNI.INSTANCE.applyGainOnInputBuffer();

        // Each update consumes part of the input, and the loop ends once the native side reports
        // no input left.
        while (SingleNoteJNI.INSTANCE.inputRemainCount() > 0) {
            SingleNoteJNI.INSTANCE.update();
            // When this is 0, the default case builds a MultiNoteTask that dispatches nothing, and
            // the timestamp does not move.
            int framesWritten = SingleNoteJNI.INSTANCE.recentOutputFrames();
            // tasks are stamped with the time at which this batch starts
            long batchStart = timestamp;
            // With timestamp 100 and 3 frames, batchStart is 100, the notes fall at 100, 110 and
            // 120, and timestamp becomes 130.
            timestamp += framesWritten * 10;
            Runnable noteTask;
            // One and two frames get fixed-field tasks; every other count uses the array-backed
            // task.
            switch (framesWritten) {
                case 1:
                    noteTask = new SingleNoteTask(this, noteBuffer, batchStart);
                    break;
                case 2:
                    noteTask = new DoubleNoteTask(this, noteBuffer, batchStart);
                    break;
                default:
                    noteTask = new MultiNoteTask(this, noteBuffer, framesWritten, batchStart);
                    break;
            }
            // With no listener, the task is built and dropped, but the buffer is still recycled
            // below.
            if (listener != null)
                listener.invoke(noteTask);

            // The task has already copied its values, so the buffer can be rewound and given back
            // for the next update to write into.
            noteBuffer.rewind();
            SingleNoteJNI.INSTANCE.setOutputBuffer(noteBuffer, bufferCount);
        }
        // Runs only after the loop has drained all input.
        SingleNoteJNI.INSTANCE.releaseInputBuffer();
    }

    /**
     * Always empty here; passed as the last argument of each note callback.
     */
    public final float[] extras;
    public final int noteBufferSize;
    public final int bufferCount;
    public final ByteBuffer noteBuffer;

    public float level;
    /**
     * Starts at 0 and only grows, by 10 per output frame.
     */
    public long timestamp;

    /**
     * Receives each batch task; running the task is left to the receiver.
     */
    public Function1<? super Runnable, Unit> listener;

    /**
     * Invoked as timestamp, 0, 5, converted first value, converted second value, true, extras.
     */
    public Function7<? super Long, ? super Integer, ? super Integer, ? super Float, ? super Float, ? super Boolean, ? super float[], Unit> noteListener;

    /**
     * Copies any number of frames, each a pair of shorts, and dispatches them 10 apart when run.
     */
    public static final class MultiNoteTask implements Runnable {

        public final NoteProcessor owner;
        public final int frames;
        public final long startTime;

        public final short[] samples;

        public MultiNoteTask(NoteProcessor root, ByteBuffer buf, int wrote, long time) {
            this.owner = root;
            this.frames = wrote;
            this.startTime = time;

            // Two shorts per frame, stored side by side.
            this.samples = new short[wrote * 2];

            for (int f_i = 0; f_i < wrote; f_i++) {
                // Frame f's shorts sit at bytes 4f and 4f+2, so f=2 reads bytes 8 and 10 into
                // samples[4] and samples[5]; absolute reads leave the buffer position unchanged.
                int sampleIdx0 = (f_i * 2 + 0) * 2;
                int sampleIdx1 = (f_i * 2 + 1) * 2;
                int groupIdx0 = (f_i * 2 + 0);
                int groupIdx1 = (f_i * 2 + 1);
                samples[groupIdx0] = buf.getShort(sampleIdx0);
                samples[groupIdx1] = buf.getShort(sampleIdx1);
            }
        }

        @Override
        public void run() {
            final int iMax = this.frames;
            for (int i = 0; i < iMax; i++) {
                int sampleIdx0 = (i * 2 + 0);
                int sampleIdx1 = (i * 2 + 1);
                // Frame i is stamped i*10 after the batch start.
                dispatchNote(this.owner, this.samples[sampleIdx0], this.samples[sampleIdx1], this.startTime + i * 10);
            }
        }
    }

    /**
     * Holds the single frame of a batch, read from bytes 0 and 2.
     */
    public static final class SingleNoteTask implements Runnable {

        public final NoteProcessor owner;
        public final short first;
        public final short second;
        public final long startTime;

        public SingleNoteTask(NoteProcessor root, ByteBuffer buf, long time) {
            this.owner = root;
            this.startTime = time;

            // Reads at absolute positions, so the rewind that follows in process does not affect
            // the values copied here.
            this.first = buf.getShort(0);
            this.second = buf.getShort(2);
        }

        @Override
        public void run() {
            dispatchNote(this.owner, this.first, this.second, this.startTime);
        }
    }

    /**
     * Holds both frames of a two-frame batch, read from bytes 0 through 7.
     */
    public static final class DoubleNoteTask implements Runnable {

        public final NoteProcessor owner;
        public final short firstPitch;
        public final short firstPeakDb;
        public final short secondPitch;
        public final short secondPeakDb;
        public final long startTime;

        public DoubleNoteTask(NoteProcessor root, ByteBuffer buf, long time) {
            this.owner = root;
            this.startTime = time;

            this.firstPitch = buf.getShort(0);
            this.firstPeakDb = buf.getShort(2);
            this.secondPitch = buf.getShort(4);
            this.secondPeakDb = buf.getShort(6);
        }

        @Override
        public void run() {
            dispatchNote(owner, this.firstPitch, this.firstPeakDb, this.startTime);
            // The second frame is stamped 10 after the first, in step with the timestamp advance
            // in process.
            dispatchNote(owner, this.secondPitch, this.secondPeakDb, this.startTime + 10);
        }
    }

    public static void dispatchNote(NoteProcessor processor, short pitchFixed, short peakDbFixed, long timestamp) {
        // fixed-point values with 8 fractional bits
        float pitch = pitchFixed * (1.0f / (1 << 8));
        // A raw 17920 gives 70.0 and -1536 gives -6.0, so a short limits results to -128 up to
        // just under 128.
        float peakDb = peakDbFixed * (1.0f / (1 << 8));
        final Function7<? super Long, ? super Integer, ? super Integer, ? super Float, ? super Float, ? super Boolean, ? super float[], Unit> listener =
                processor.noteListener;
        // With no note listener, the values are converted and then dropped.
        if (listener != null) {
            listener.invoke(
                    timestamp, 0, 5,
                    pitch, peakDb, true, processor.extras
            );
        }
    }
}
