/*
 * Drives the pitch-recognition actions end to end: each test boots Start, agrees to privacy, plays
 * synthetic tones into the shadowed microphone and sends audio2Pitch.* actions through the top
 * page's bridge. The web observer collects every responseData the page receives into toPage, and
 * waitFor polls that list until an expected reply or note event shows up. Recognition runs on a
 * PitchRecorder thread kept in RecognitionManager statics, so endProcess stops and joins it and
 * resets every static, the audio source, the activity stack, the cache server, Koin and Timber,
 * letting each test begin as a fresh process would. A few tests instead exercise the sample
 * converter, a bare recorder and the RollingNotes view directly.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import app.cache.server.ServerConfig;
import app.dsp.LevelLimiter;
import app.dsp.ShortToFloatSamples;
import app.pitch.AudioCardResetEvent;
import app.pitch.PitchRecordListener;
import app.pitch.PitchRecorder;
import app.pitch.RecognitionManager;
import app.pitch.RecognitionStatus;
import app.pitch.RecognizeMode;
import app.util.ActivityStack;
import cn.taldetia.partner.host.Microphone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.galnero.audioanalysis.RollingNotes;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

/** The audio2Pitch.* jobs, from the program's start, with the microphone hearing tones the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPitchTest
{
    /**
     * Booted in start before any test sends anything, because send needs a top page with a bridge
     * to exist.
     */
    private final Start program = new Start();
    /**
     * Copy-on-write because replies are appended from the recorder thread while waitFor iterates
     * on the test thread; an append never disturbs an iteration already under way.
     */
    private final List<JSONObject> toPage = new CopyOnWriteArrayList<>();
    /**
     * Only messages that carry a responseData object are kept, in arrival order; anything else the
     * page is sent is dropped.
     */
    private final Consumer<String> observer = message -> {
        JSONObject data = JSON.parseObject(message).getJSONObject("responseData");
        if (data != null)
        {
            toPage.add(data);
        }
    };

    @Before
    public void start() throws Exception
    {
        // Registered before boot, so replies sent while the program starts up are captured too.
        H5PageImpl.addWebObserver(observer);
        program.boot(true);
        program.answerPrivacy("agree");
    }

    /** What a process keeps in statics ends with it. */
    @After
    public void endProcess() throws Exception
    {
        // A recognition still running would keep sending replies and holding the audio source, so
        // it is stopped and joined for up to 2 s before the statics it lives in are cleared.
        if (RecognitionManager.currentDetector instanceof PitchRecorder)
        {
            PitchRecorder recorder = (PitchRecorder) RecognitionManager.currentDetector;
            recorder.stopRecord();
            recorder.join(2000);
        }
        RecognitionManager.currentDetector = null;
        RecognitionManager.currentRecognizer = null;
        RecognitionManager.status = RecognitionStatus.Idle;
        // Clears the listener of every mode, not only the one a test started, so none carries
        // over.
        for (RecognizeMode scene : RecognizeMode.values())
        {
            RecognitionManager.modeListeners.remove(scene);
        }
        // setThreshold, setLowThreshold and enableUnmix keep their values for later starts, so
        // they are put back here or one test's settings would reach the next.
        RecognitionManager.threshold = 0f;
        RecognitionManager.lowThreshold = 0f;
        RecognitionManager.unmixEnabled = true;
        ShadowAudioRecord.clearSource();
        ActivityStack.activities.clear();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        // Koin refuses to start a second global context while one is running, so the next boot
        // depends on this stop.
        GlobalContext.INSTANCE.stopKoin();
        // Removes the trees this boot planted; otherwise every later test would also log through
        // them.
        Timber.uprootAll();
    }

    /** A page call through the top page's bridge; returns at once, as the page's JS does. */
    private void send(String action, String params)
    {
        // Idling the main looper after dispatch runs the work posted to the main thread, so a
        // reply made there is already in toPage when send returns; replies from the recorder
        // thread arrive later and need waitFor.
        H5Service service = H5Utils.getExtServiceByInterface(H5Service.class.getName());
        service.getTopH5Page().getBridge().sendToNative(new H5Event.Builder().action(action).param(JSON.parseObject(params)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and returns the first captured reply the
     * predicate accepts, including one that arrived before the call; on timeout the error lists
     * everything received.
     */
    private JSONObject waitFor(Predicate<JSONObject> wanted) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            for (JSONObject data : toPage)
            {
                if (wanted.test(data))
                {
                    return data;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not sent to the page; sent: " + toPage);
    }

    /**
     * Integer.valueOf(...).equals makes a reply that lacks evt or nn simply fail the match,
     * instead of a null being unboxed into an exception.
     */
    private static Predicate<JSONObject> event(int evt, int note)
    {
        return data -> Integer.valueOf(evt).equals(data.getInteger("evt")) && Integer.valueOf(note).equals(data.getInteger("nn"));
    }

    /**
     * The recorder is read before stop is sent because stop clears currentDetector; joining for up
     * to 2 s lets its thread finish, and returning it lets the caller check what is left of it.
     */
    private PitchRecorder stop() throws InterruptedException
    {
        PitchRecorder recorder = (PitchRecorder) RecognitionManager.currentDetector;
        send("audio2Pitch.stop", "{}");
        recorder.join(2000);
        return recorder;
    }

    @Test
    public void steadyToneIsHeardAsNoteSixtyNineAndStopReleasesTheMicrophone() throws Exception
    {
        // 440 Hz is note 69 under the standard MIDI tuning, which is why every note number the
        // page receives must be 69.
        Microphone.play("440:0.6");
        send("audio2Pitch.start", "{\"scene\":0,\"type\":0}");
        // waitFor searches the whole list, so these three waits only show that each event arrives,
        // not their order; the loop after them rejects any event that names another note.
        waitFor(event(144, 69));
        assertTrue(waitFor(event(159, 69)).getIntValue("vv") > 0);
        waitFor(event(143, 69));
        for (JSONObject data : toPage)
        {
            assertFalse(data.toString(), data.containsKey("nn") && data.getIntValue("nn") != 69);
        }

        // After the stop the thread has ended, its processor is released and the recognition state
        // is back to Idle with no detector.
        PitchRecorder recorder = stop();
        assertFalse(recorder.isAlive());
        assertNull(recorder.processor);
        assertNull(RecognitionManager.currentDetector);
        assertEquals(RecognitionStatus.Idle, RecognitionManager.status);
    }

    @Test
    public void stopEndsTheSceneThatTheStartGave() throws Exception
    {
        Microphone.play("440");
        send("audio2Pitch.start", "{\"scene\":2,\"type\":0}");
        assertFalse(stop().isAlive());
        assertEquals(RecognitionStatus.Idle, RecognitionManager.status);
    }

    @Test
    public void aSceneOrTypeOutOfRangeIsAnsweredWithAnError() throws Exception
    {
        // The refusal is sent while send runs, so it is already the last captured reply; no
        // recorder is created.
        send("audio2Pitch.start", "{\"scene\":4,\"type\":0}");
        assertEquals("scene或type参数无效", toPage.get(toPage.size() - 1).getString("errorMessage"));
        assertNull(RecognitionManager.currentDetector);
    }

    @Test
    public void aStopBeforeTheRecorderIsUnderWayStillEndsIt() throws Exception
    {
        CountDownLatch stopped = new CountDownLatch(1);
        // Built directly, outside RecognitionManager, with a sample consumer that does nothing, so
        // only the start and stop handshake is exercised.
        PitchRecorder recorder = new PitchRecorder(16000, 7, 1, (samples, offset, count) -> { }, false);
        recorder.listener = new PitchRecordListener()
        {
            @Override
            public void onRecordStart()
            {
                try
                {
                    stopped.await();
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onRecordFinished(String path) { }
        };
        // Start, stop at once while the thread waits in onRecordStart, then release it: the thread
        // has to notice the earlier stop and end within the 2 s join.
        recorder.startRecording();
        recorder.stopRecord();
        stopped.countDown();
        recorder.join(2000);
        // Liveness is captured before the second stopRecord, so the assertion judges the first
        // stop alone; the second call ends a thread that is still running so it cannot outlive the
        // test.
        boolean alive = recorder.isAlive();
        recorder.stopRecord();
        assertFalse(alive);
    }

    @Test
    public void convertedSamplesRunFromTheFirstToTheLastOfTheBlock()
    {
        // An 8-byte buffer with 16384 written at byte 0; 16384 / 32768 is 0.5. getBuffer(2) covers
        // 2 bytes, one 16-bit sample, so the float view runs from position 0 to limit 1.
        ShortToFloatSamples converter = new ShortToFloatSamples(ByteBuffer.allocateDirect(8));
        converter.bytes.putShort(0, (short) 16384);
        FloatBuffer samples = converter.getBuffer(2);
        assertEquals(0, samples.position());
        assertEquals(1, samples.limit());
        assertEquals(0.5f, samples.get(), 0f);
    }

    @Test
    public void twoNotesInARowAreBothHeard() throws Exception
    {
        // 440 Hz and 523.25 Hz are notes 69 and 72, played one after the other; the final 143
        // event for 72 shows the second note was followed to its end.
        Microphone.play("440:0.5,523.25:0.5");
        send("audio2Pitch.start", "{\"type\":0}");
        waitFor(event(159, 69));
        waitFor(event(159, 72));
        waitFor(event(143, 72));
    }

    @Test
    public void multiPitchAnswersPeaksAndLibInfoRecordsTheAudioAndStopReleasesTheEngine() throws Exception
    {
        Microphone.play("440");
        send("audio2Pitch.start", "{\"type\":1,\"recordAudio\":true}");
        // The recognizer is cast only once onRecordStart has reached the page.
        waitFor(data -> "onRecordStart".equals(data.getString("action")));
        LevelLimiter limiter = (LevelLimiter) RecognitionManager.currentRecognizer;
        // Waits up to about 5 s for the smoothed peak to pass 0.4, so the readings below see the
        // tone's steady level and not its rise.
        for (int i = 0; i < 100 && limiter.smoothedPeak < 0.4f; i++)
        {
            Thread.sleep(50);
        }

        send("audio2Pitch.getRecentPeakLinear", "{}");
        // A linear peak of 0.5 is 20·log10(0.5) ≈ -6.02 dB, so the two queries must agree to
        // within their tolerances.
        assertEquals(0.5, toPage.get(toPage.size() - 1).getDoubleValue("value"), 0.01);
        send("audio2Pitch.getSmoothPeakDb", "{}");
        assertEquals(-6.02, toPage.get(toPage.size() - 1).getDoubleValue("value"), 0.1);
        send("audio2Pitch.getLibInfo", "{\"meta\":\"\"}");
        String info = toPage.get(toPage.size() - 1).getString("info");
        // The info text starts with the engine's checksum in upper-case hex and ends with PeakMode
        // set to false.
        assertTrue(info, info.startsWith("{\"AMT_CRC32\":" + Long.toHexString(limiter.engine.amtChecksum).toUpperCase()));
        assertTrue(info, info.endsWith("\"PeakMode\":false}"));

        stop();
        File saved = new File(waitFor(data -> "onRecordStop".equals(data.getString("action"))).getString("saveFile"));
        // 16 kHz 16-bit mono, in frames of 10 ms.
        assertTrue(saved.length() > 0 && saved.length() % 320 == 0);
        // The stop released the engine, and from then on a peak query gets the error reply.
        assertNull(limiter.engine);
        send("audio2Pitch.getRecentPeakDb", "{}");
        assertEquals("识别库不支持", toPage.get(toPage.size() - 1).getString("errorMessage"));
    }

    @Test
    public void thresholdsAreKeptForTheNextStartOrSetOnTheRunningEngine() throws Exception
    {
        // Set before any start, the value is held for the next one; the reply carries 0.3, the
        // same value the engine later shows as its releaseThreshold.
        send("audio2Pitch.setThreshold", "{\"threshold\":0.25}");
        assertEquals(0.3, toPage.get(toPage.size() - 1).getDoubleValue("threshold"), 1e-6);
        // Without a threshold field the call is answered only with the error.
        send("audio2Pitch.setLowThreshold", "{}");
        assertEquals("缺少threshold参数", toPage.get(toPage.size() - 1).getString("errorMessage"));
        send("audio2Pitch.enableUnmix", "{\"isEnable\":false}");
        assertFalse(toPage.get(toPage.size() - 1).getBooleanValue("isEnable"));

        Microphone.play("440");
        send("audio2Pitch.start", "{\"type\":1}");
        LevelLimiter limiter = (LevelLimiter) RecognitionManager.currentRecognizer;
        // The started engine takes the release threshold and the inference setting stored before
        // it existed.
        assertEquals(0.3f, limiter.engine.releaseThreshold, 1e-6);
        assertFalse(limiter.engine.useInference);
        // While running, the call reaches the live engine directly.
        send("audio2Pitch.setLowThreshold", "{\"threshold\":0.7}");
        assertEquals(0.7f, limiter.engine.onsetThreshold, 1e-6);
        // A floor above the onset is refused: the reply says what the engine kept.
        send("audio2Pitch.setThreshold", "{\"threshold\":0.8}");
        assertEquals(0.3, toPage.get(toPage.size() - 1).getDoubleValue("threshold"), 1e-6);
        send("audio2Pitch.enableUnmix", "{\"isEnable\":true}");
        assertTrue(limiter.engine.useInference);
        stop();
    }

    @Test
    public void refusedMicrophoneShowsTheToastAndStartsNothing() throws Exception
    {
        // With recording refused, each dialog shown is declined in turn, idling after each click
        // since declining one may bring up another; the loop ends once the latest dialog is no
        // longer a showing AlertDialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        send("audio2Pitch.start", "{\"type\":0}");
        for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog instanceof AlertDialog && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog())
        {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您已拒绝必要权限，将无法使用琴音分析识别", ShadowToast.getTextOfLatestToast());
        assertNull(RecognitionManager.currentDetector);
    }

    @Test
    public void audioCardResetStartsTheRecognitionAgainOnANewRecorder() throws Exception
    {
        Microphone.play("440");
        send("audio2Pitch.start", "{\"type\":0}");
        PitchRecorder before = (PitchRecorder) RecognitionManager.currentDetector;
        waitFor(event(159, 69));

        // The assertions right after the post depend on the reset being handled before post
        // returns: the old recorder has already ended, a different one is in currentDetector and
        // the status is still Recognizing.
        EventBus.getDefault().post(new AudioCardResetEvent());
        assertFalse(before.isAlive());
        assertNotSame(before, RecognitionManager.currentDetector);
        assertEquals(RecognitionStatus.Recognizing, RecognitionManager.status);
        // Cleared so the wait below can match only events from the new recorder.
        toPage.clear();
        waitFor(event(144, 69));

        // A reset while recording: the page hears the new recorder's start and, at the stop, its finish.
        stop();
        // With recording on, the reset also has to announce the new recorder's start and, after
        // the stop, its finish.
        send("audio2Pitch.start", "{\"type\":1,\"recordAudio\":true}");
        waitFor(data -> "onRecordStart".equals(data.getString("action")));
        toPage.clear();
        EventBus.getDefault().post(new AudioCardResetEvent());
        waitFor(data -> "onRecordStart".equals(data.getString("action")));
        stop();
        waitFor(data -> "onRecordStop".equals(data.getString("action")));
    }

    @Test
    public void rollingNotesDrawsTheNotesItIsGiven()
    {
        // Laid out at 800×880 with one point at (100, 400) labelled A4; the pixel there must be
        // green, while (400, 100), where nothing was drawn, stays 0, fully transparent.
        RollingNotes view = new RollingNotes(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 800, 880);
        view.getPoints()[0] = 100f;
        view.getPoints()[1] = 400f;
        view.getLabels()[0] = "A4";
        Bitmap bitmap = Bitmap.createBitmap(800, 880, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(100, 400));
        assertEquals(0, bitmap.getPixel(400, 100));
    }
}
