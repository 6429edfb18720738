/*
 * Runs one pitch-recognition session at a time and sends its results to listeners. startSingleNote
 * and startMultiPitch each build a processor and pass it to createDetector, which returns a
 * recorder that is already running. Both are stored in the static currentDetector and
 * currentRecognizer fields, and then status becomes Recognizing. Processor output comes back
 * through the Function7 onNote lambdas, which call onPitch on the listeners; the single-note path
 * also turns pitches into key press and release events. All session state is static and shared,
 * and the singleton instance is registered with the default EventBus when the class loads, so
 * audio-device resets restart the session.
 */
package app.pitch;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import app.dsp.LevelLimiter;
import app.dsp.LevelProcessor;
import app.dsp.NoteProcessor;
import app.store.LinkedItemStore;
import app.store.ObservableStore;
import app.util.AppContext;
import app.util2.WeakObserverList;

import com.galnero.audioanalysis.MelCRNN1Raw;
import com.galnero.audioanalysis.SingleNoteJNI;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function7;
import kotlin.ranges.IntProgression;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public final class RecognitionManager implements PitchRecordListener {


    /**
     * Running recorder returned by createDetector; onAudioCardReset stops it, and restarts only if
     * it is a PitchRecorder.
     */
    public static Stoppable currentDetector = null;
    /**
     * Processor of the running session; whether it is a NoteProcessor or a LevelLimiter decides
     * what a reset restarts and whether setUnmixEnabled reaches a live engine.
     */
    public static LevelProcessor currentRecognizer = null;
    public static Disposable subscription = null;
    /**
     * Copied into the engine's useInference each time startMultiPitch runs, and pushed into a live
     * LevelLimiter by setUnmixEnabled.
     */
    public static boolean unmixEnabled = true;
    /**
     * Held weakly, so the manager does not keep the receiver of onRecordStart and onRecordFinished
     * reachable; once it is cleared, those callbacks are dropped.
     */
    public static WeakReference<PitchRecordListener> recordListener = null;
    /**
     * Passed to LevelLimiter.setFloor when a multi-pitch session starts.
     */
    public static float threshold = 0.0f;
    /**
     * Becomes the engine's onsetThreshold only when it lies strictly between the engine's
     * releaseThreshold and 1.0; see startMultiPitch.
     */
    public static float lowThreshold = 0.0f;
    /**
     * Subtracted from each peak dB to give the relative level sent with onPitch; a peak of -20 dB
     * gives -20 - (-35) = 15.
     */
    public static float referenceDb = -35.0f;
    /**
     * Registered with EventBus in the static block and attached as the record listener of
     * multi-pitch recorders.
     */
    public static final RecognitionManager instance =new RecognitionManager();
    public static final ObservableStore<RecognizeMode> modeListeners= new LinkedItemStore<>();

    /**
     * Changed through setStatus, which notifies listeners only on a real change.
     */
    public static RecognitionStatus status = RecognitionStatus.Idle;
    public static final WeakObserverList<RecognitionListener> listeners = new WeakObserverList<>();
    /**
     * Given to every PitchKeyDispatcher built by startSingleNote; it forwards each key event to
     * the registered listeners, which are KeyListeners because RecognitionListener extends
     * KeyListener.
     */
    public static final 	KeyListener keyEventHandler = new KeyListener() {
        @Override public void onKeyEvent(final PitchKeyEvent keyEvent) {

            listeners.forEachAlive(new Function1() {
                @Override
                public Object invoke(Object invoke) {
                    RecognitionListener listener = (RecognitionListener) invoke;
                    listener.onKeyEvent(keyEvent);
                    return Unit.INSTANCE;
                }
            });
        }
    };



    /**
     * An unchanged status returns at once, so listeners hear each transition only once; otherwise
     * the new value is stored first, then logged, then sent to each registered listener through
     * onStatusChange.
     */
    public final void setStatus(final RecognitionStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            String str = "status change = " + newStatus;
            Object[] args = new Object[0];
            Timber.i(str, args);
            listeners.forEachAlive(new Function1() {
                @Override
                public Object invoke(Object invoke) {
                    RecognitionListener listener = (RecognitionListener) invoke;
                    listener.onStatusChange(newStatus);
                    return Unit.INSTANCE;
                }
            });
            LevelProcessor levelProcessor = currentRecognizer;
            if (!(levelProcessor instanceof LevelLimiter) && (levelProcessor instanceof NoteProcessor)) {
            }
        }
    }

    static {
        // Registration happens when the class loads, before any session starts, so
        // onAudioCardReset can be delivered to instance.
        EventBus.getDefault().register(instance);
    }

    @Subscribe
    public final void onAudioCardReset(AudioCardResetEvent event) throws InterruptedException {
        // The audio device was reset: a running recognition starts again, of the same kind, on a new
        // recorder, once the old recorder's thread has released what it held. The old recorder's
        // finish is not heard, so the page's session goes on with the new one.
        synchronized (this) {
            Stoppable detector = currentDetector;
            // Only a running session backed by a PitchRecorder is restarted; an idle manager or
            // any other detector type ignores the event.
            if (status != RecognitionStatus.Recognizing || !(detector instanceof PitchRecorder)) {
                return;
            }
            ((PitchRecorder) detector).listener = null;
            detector.stopRecord();
            ((PitchRecorder) detector).join(1000);
            // Going to Idle before the restart makes the later setStatus(Recognizing) a real
            // change, so listeners see Idle and then Recognizing.
            setStatus(RecognitionStatus.Idle);
            // The new session's kind follows the old processor: a NoteProcessor restarts
            // single-note, and anything else restarts multi-pitch with the old recorder's
            // saveToFile flag.
            if (currentRecognizer instanceof NoteProcessor) {
                startSingleNote(AppContext.getContext());
            } else {
                startMultiPitch(AppContext.getContext(), ((PitchRecorder) detector).saveToFile);
            }
        }
    }

    /**
     * The live engine is updated only when the current processor is a LevelLimiter; the flag is
     * stored either way, so the next multi-pitch session picks it up.
     */
    public void setUnmixEnabled(boolean value) {
        Object[] args = {value};
        Timber.d(">>>> setLowThreshold value = %s", args);
        LevelProcessor levelProcessor = currentRecognizer;
        if (!(levelProcessor instanceof LevelLimiter)) {
            levelProcessor = null;
        }
        LevelLimiter levelLimiter = (LevelLimiter) levelProcessor;
        if (levelLimiter != null) {
            MelCRNN1Raw engineRaw = levelLimiter.engine;
            engineRaw.useInference = value;
        }
        unmixEnabled = value;
    }

    /**
     * Forwards the finish and its path to the weakly held recordListener, and drops it when no
     * reference is set or its target has been collected. createDetector attaches this manager only
     * to LevelLimiter recorders.
     */
    @Override
    public void onRecordFinished(String path) {
        Object[] args = {path};
        Timber.d(">>>> onRecordStop path = %s", args);
        WeakReference<PitchRecordListener> weakReference = recordListener;
        if (weakReference != null) {
            PitchRecordListener recordListener = weakReference.get();
            if (recordListener != null) {
                recordListener.onRecordFinished(path);
            }
        }
    }


    /**
     * Forwards the start in the same way as onRecordFinished, dropping it when recordListener is
     * unset or cleared.
     */
    @Override
    public void onRecordStart() {
        Object[] args = new Object[0];
        Timber.d(">>>> onRecordStart", args);
        WeakReference<PitchRecordListener> weakReference = recordListener;
        if (weakReference != null) {
            PitchRecordListener recordListener = weakReference.get();
            if (recordListener != null) {
                recordListener.onRecordStart();
            }
        }
    }

    /**
     * Builds a LevelLimiter whose MelCRNN1Raw engine posts work through RunnableDispatcher and
     * reports notes to onNote, then configures it from the static settings and starts the
     * recorder.
     */
    public final void startMultiPitch(Context context, boolean saveToFile) {
        final LevelLimiter levelLimiter = new LevelLimiter();
        final   RunnableDispatcher runnableDispatcher = RunnableDispatcher.INSTANCE;
        final Function7<Long, Integer, Integer, Float, Float, Boolean, float[], Unit> onNote = new Function7<Long, Integer, Integer, Float, Float, Boolean, float[], Unit>() {

                @Override public Unit invoke(Long time, Integer num, Integer num2, Float pitchValue, Float peakValue, Boolean flag, float[] keys) {
                    final long timeMs = time.longValue();
                    final float rawPitch = pitchValue.floatValue();
                    final float rawPeakDb = peakValue.floatValue();
                    boolean isLast = flag.booleanValue();
                    final float[] keyArray = keys;
                    // Only calls with the final flag set reach listeners; other calls return with
                    // no effect. Pitch is rounded by adding 0.5 and truncating, so 60.6 becomes 61
                    // and 60.4 stays 60.
                    if (isLast) {
                        listeners.forEachAlive(new Function1() {
                            @Override
                            public Object invoke(Object invoke) {
                                RecognitionListener listener = (RecognitionListener) invoke;
                                long timestamp = timeMs;
                                int pitch = (int) (rawPitch + 0.5);
                                float peakDb = rawPeakDb;
                                listener.onPitch(timestamp, pitch, peakDb, peakDb - referenceDb, keyArray);
                                return Unit.INSTANCE;
                            }
                        });
                        int i = (int) (rawPitch + 0.5);
                        float peak = levelLimiter.peak;
                        // Converts the linear peak to dB for the log only, so a peak of 0.1 logs
                        // as 20 * log10(0.1) = -20.
                        float log10 = ((float) Math.log10(peak)) * 20.0f;
                        Timber.d(">>>> onPitch:多音识别 pitch = %s recentPeakLinear = %s recentPeakDb = %s  smoothPeakDb = %s", Integer.valueOf(i), Float.valueOf(peak), Float.valueOf(log10), Float.valueOf(((float) Math.log10(levelLimiter.smoothedPeak)) * 20.0f));
                    }
                    return Unit.INSTANCE;
                }
            };
        levelLimiter.engine = new MelCRNN1Raw(context, runnableDispatcher, onNote);
        levelLimiter.setGainDb(0.0f);


            MelCRNN1Raw engine = levelLimiter.engine;
            // The current unmix flag is applied before recording begins.
            engine.useInference = unmixEnabled;


        levelLimiter.setGainDb(0.0f);
        float lowThreshold = this.lowThreshold;

            MelCRNN1Raw engine2 = levelLimiter.engine;
            // The onset threshold changes only if the engine exists and lowThreshold lies strictly
            // inside (releaseThreshold, 1.0). With releaseThreshold 0.3, a value of 0.5 is
            // applied, while 0.2 or 1.0 leaves the engine's own threshold.
            if (engine2 != null && engine2.releaseThreshold < lowThreshold && lowThreshold < 1.0f) {
                engine2.onsetThreshold = lowThreshold;
            }

        levelLimiter.setFloor(this.threshold);



        // createDetector starts recording, so audio may flow before currentRecognizer and status
        // are updated just below.
        currentDetector = instance.createDetector(levelLimiter, saveToFile);
        currentRecognizer = levelLimiter;
        setStatus(RecognitionStatus.Recognizing);
    }

    /**
     * Picks the recorder setup from the processor type. A processor that is neither a
     * NoteProcessor nor a LevelLimiter gets null, and no recording starts.
     */
    public final Stoppable createDetector(LevelProcessor recognizer, boolean saveToFile) {
        PitchRecorder pitchRecorder;
        if (recognizer instanceof NoteProcessor) {
            pitchRecorder = new PitchRecorder(44100, MediaRecorder.AudioSource.VOICE_COMMUNICATION, AudioFormat.CHANNEL_IN_DEFAULT, recognizer, saveToFile);
        } else if (!(recognizer instanceof LevelLimiter)) {
            return null;
        } else {
            pitchRecorder = new PitchRecorder(16000, MediaRecorder.AudioSource.VOICE_COMMUNICATION, AudioFormat.CHANNEL_IN_DEFAULT, recognizer, saveToFile);
            // Set before startRecording, so the recorder already has its listener when it starts.
            pitchRecorder.listener = instance;
        }
        pitchRecorder.startRecording();
        return pitchRecorder;
    }

    /**
     * Wires a NoteProcessor to the native single-note engine. Each reported pitch becomes onPitch
     * calls plus key presses and releases, sent through a PitchKeyDispatcher built around
     * keyEventHandler.
     */
    public final void startSingleNote(Context context) {
        final PitchKeyDispatcher pitchKeyDispatcher = new PitchKeyDispatcher(keyEventHandler);
        NoteProcessor noteProcessor = new NoteProcessor();

        Function7<Long, Integer, Integer, Float, Float, Boolean, float[], Unit> onNote = new Function7<Long, Integer, Integer, Float, Float, Boolean, float[], Unit>() {

            @Override public Unit invoke(Long time, Integer num, Integer num2, Float pitchValue, Float peakValue, Boolean flag, float[] keys) {
                final long timeMs = time.longValue();
                final float rawPitch = pitchValue.floatValue();
                final float rawPeakDb = peakValue.floatValue();
                final float[] keyArray = keys;
                // Every call reaches listeners here, unlike the multi-pitch path, which filters on
                // the final flag.
                listeners.forEachAlive(new Function1() {
                    @Override
                    public Object invoke(Object invoke) {
                        RecognitionListener listener = (RecognitionListener) invoke;
                        long timestamp = timeMs;
                        int pitch = (int) (rawPitch + 0.5);
                        float peakDb = rawPeakDb;
                        listener.onPitch(timestamp, pitch, peakDb, peakDb - referenceDb, keyArray);
                        return Unit.INSTANCE;
                    }
                });
                // The relative level decides press versus release below: a peak of -30 dB gives 5,
                // a press, while -40 gives -5, a release.
                float level = rawPeakDb - referenceDb;
                // release keys that have not been refreshed within 200 time units
                synchronized (pitchKeyDispatcher) {
                    ArrayList<PitchKeyEvent> staleKeys = new ArrayList<>();
                    for (PitchKeyEvent pressed : pitchKeyDispatcher.activeKeys.values()) {
                        // The test is strictly greater, so a key last seen at 1000 is released by
                        // a frame at 1250 but kept by one at 1200.
                        if (timeMs - pressed.audioTimeMs > 200) {
                            staleKeys.add(pressed);
                        }
                    }
                    // Stale keys are released after the loop, so release never runs while
                    // activeKeys is being iterated.
                    for (PitchKeyEvent stale : staleKeys) {
                        pitchKeyDispatcher.releaseKey(stale.note, stale.velocity, timeMs);
                    }
                }
                // This check comes after listeners were notified and stale keys released, so those
                // effects still happen for a frame that then throws.
                if (Float.isNaN(rawPitch)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                // Math.round rounds halves up, so 60.5 maps to 61.
                int note = Math.round(rawPitch);
                IntProgression range = PitchRange.noteRange;
                // Notes outside the inclusive bounds of PitchRange.noteRange are neither pressed nor
                // released.
                if (range.getFirst() <= note && note <= range.getLast()) {
                    if (level > 0) {
                        // Velocity scales the level against the dispatcher threshold, capped at
                        // 127 and never below 1. With threshold 20, level 10 gives (int)(0.5 *
                        // 127) = 63, level 30 gives 127 and level 0.1 gives 1.
                        int velocity = Math.max(1, (int) (Math.min(level / pitchKeyDispatcher.threshold, 1.0f) * 127));
                        synchronized (pitchKeyDispatcher) {
                            PitchKeyEvent pressed = pitchKeyDispatcher.activeKeys.get(note);
                            String message = "press " + note + ", vv:" + velocity + ", time:" + timeMs;
                            Object[] args = new Object[0];
                            Timber.i(message, args);
                            // A new note posts one press event and stores it in activeKeys. A note
                            // already held only has its times refreshed and keeps its first
                            // velocity; the refresh keeps it clear of the stale check above.
                            if (pressed == null) {
                                PitchKeyEvent event = new PitchKeyEvent(159, note, velocity, timeMs, SystemClock.elapsedRealtime());
                                pitchKeyDispatcher.postKeyEvent(event);
                                pitchKeyDispatcher.activeKeys.put(note, event);
                            } else {
                                pressed.audioTimeMs = timeMs;
                                pressed.timestampMs = SystemClock.elapsedRealtime();
                            }
                        }
                    } else {
                        // A NaN level fails the level > 0 test and lands here, where it is
                        // rejected before rounding.
                        if (Float.isNaN(level)) {
                            throw new IllegalArgumentException("Cannot round NaN value.");
                        }
                        // A level at or below zero releases the note, passing the rounded level,
                        // zero or negative, as velocity.
                        pitchKeyDispatcher.releaseKey(note, Math.round(level), timeMs);
                    }
                }
                return Unit.INSTANCE;
            }
        };
        // Both callbacks are set before the native engine is initialised and recording starts.
        noteProcessor.listener = RunnableDispatcherSingle.INSTANCE;
        noteProcessor.noteListener = onNote;

        SingleNoteJNI.INSTANCE.init();
        ((Buffer) noteProcessor.noteBuffer).rewind();
        SingleNoteJNI.INSTANCE.setOutputBuffer(noteProcessor.noteBuffer, noteProcessor.bufferCount);
        noteProcessor.level = 0.0f;
        SingleNoteJNI.INSTANCE.setRecordGainDb(0.0f);



        // Single-note sessions never save to file, and a reset restarts them the same way.
        currentDetector = instance.createDetector(noteProcessor, false);
        currentRecognizer = noteProcessor;
        setStatus(RecognitionStatus.Recognizing);
    }
}
