/*
 * Records through the page's audio.* actions on top of PageTest, which supplies start, call,
 * program and toPage; the microphone plays a 440 Hz tone from before start. The recording test
 * measures the MP3's decoded length against the time the shadow microphone fed during recording
 * and checks that the cache server serves the same bytes; the refusal test checks that nothing was
 * fed or answered.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import cn.taldetia.partner.host.Microphone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.sciss.jump3r.Main;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's voice recording (audio.*Record), run from the manifest's Application and launcher as Start runs it. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest extends PageTest
{
    @Before
    public void startWithMicrophone() throws Exception
    {
        // The source is in place before start, so it is already playing when recording begins.
        Microphone.play("440");
        start();
    }

    @After
    public void unplug()
    {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Shorthand for an action in the audio namespace with empty params.
     */
    private JSONObject call(String action) throws Exception
    {
        return call("audio." + action, "{}");
    }

    @Test
    public void startPauseResumeStopRecordAnMp3ThatTheCacheServerServes() throws Exception
    {
        assertEquals("start", call("startRecord").getString("status"));
        // Fed time is read at each step; the recorded time is what was fed before the pause plus
        // what was fed between resume and stop.
        long paused = Microphone.fedMillis();
        assertEquals("pause", call("pauseRecord").getString("status"));
        long resumed = Microphone.fedMillis();
        assertEquals("resume", call("resumeRecord").getString("status"));
        long stopped = Microphone.fedMillis();
        JSONObject finish = call("stopRecord");
        assertEquals("finish", finish.getString("status"));

        File mp3 = new File(finish.getString("path"));
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("caches"), "records"), mp3.getParentFile());
        File wav = new File(mp3.getPath() + ".wav");
        assertEquals(0, new Main().run(new String[] {"--decode", mp3.getPath(), wav.getPath()}));
        // The WAV has a 44-byte header, and 16-bit mono at 16 kHz is 32000 bytes a second; for
        // example 64044 bytes decode to (64000 × 1000) / 32000 = 2000 ms, which must be within 150
        // ms of the recorded time.
        long decodedMillis = (wav.length() - 44) * 1000 / (2 * 16000);
        long recordedMillis = paused + stopped - resumed;
        assertTrue(decodedMillis + " ms decoded, " + recordedMillis + " recorded", Math.abs(decodedMillis - recordedMillis) < 150);

        // The url in the finish reply is fetched, and its body must match the file byte for byte.
        try (InputStream in = new URL(finish.getString("url")).openStream())
        {
            assertArrayEquals(Files.readAllBytes(mp3.toPath()), in.readAllBytes());
        }
        // A second stop, with nothing recording, answers nothing.
        assertEquals(null, call("stopRecord"));
    }

    @Test
    public void refusedMicrophoneShowsTheToastAndStartsNothing() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        int before = toPage.size();
        program.call(JSON.parseObject("{\"action\":\"audio.startRecord\",\"params\":{}}"));
        // The user declines the app's explain dialog.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        program.settle();
        assertEquals("您已拒绝必要权限，将无法使用琴音分析识别", ShadowToast.getTextOfLatestToast());
        // No reply was added and no audio was fed, so nothing started.
        assertEquals(before, toPage.size());
        assertEquals(0, Microphone.fedMillis());
    }
}
