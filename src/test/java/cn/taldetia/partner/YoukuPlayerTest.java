/*
 * Runs the player service's jobs against the local play-info server through a YoukuPlayerExample.
 * Its start runs before each test, and its player and server are released, destroyed and stopped
 * after each one. Tests drive the player with playVideo and control calls and pump the main looper
 * with runUntil. They then check the event order with assertInOrder, the statistics records by
 * monitor point, the queries the server received and the parsed play info. Some tests skip the
 * player and call UpsVideoInfoRequest, DefaultDataSourceProcessor or Track directly. request turns
 * the asynchronous callback into a return value, either an SdkVideoInfo or a VideoRequestError.
 */
package cn.taldetia.partner;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.playerservice.DefaultDataSourceProcessor;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.UpsVideoInfoRequest;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.Track;
import com.youku.playerservice.statistics.proxy.VpmProxy;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Youku player service's jobs, each run as YoukuPlayerExample runs them, against the local play-info server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoukuPlayerTest
{
    /**
     * JUnit builds a new test object for each test method, so each test gets a fresh server,
     * player and set of collections.
     */
    private final YoukuPlayerExample caller = new YoukuPlayerExample();

    @Before
    public void setUp() throws Exception
    {
        caller.start("src/test/resources/youku/playinfo.json");
    }

    @After
    public void tearDown()
    {
        // Runs after every test, failed ones included, so the server is always stopped.
        caller.player.release();
        caller.player.destroy();
        caller.server.stop();
    }

    /**
     * Only starts the request; callers wait with runUntil.
     */
    private void play(String vid) throws Exception
    {
        caller.player.playVideo(new PlayVideoInfo().setVideoId(vid));
    }

    private boolean sawEvent(String prefix)
    {
        return caller.events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    /**
     * Records of one monitor point, in commit order. A point with no records gives an empty list,
     * so a later get(0) throws.
     */
    private List<Map<String, String>> records(String point)
    {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : caller.records)
        {
            if (point.equals(record.get("monitor_point")))
            {
                found.add(record);
            }
        }
        return found;
    }

    /** Each event (by its start) comes after the one before it. */
    private void assertInOrder(String... prefixes)
    {
        // Each prefix is searched from just after the previous match, and the first match is
        // taken; events in between are ignored. With events [A, B, A, C], prefixes A, C match at 0
        // and 3. Prefixes C, A fail because no A follows index 3.
        int from = 0;
        for (String prefix : prefixes)
        {
            int at = -1;
            for (int i = from; i < caller.events.size(); i++)
            {
                if (caller.events.get(i).startsWith(prefix))
                {
                    at = i;
                    break;
                }
            }
            assertTrue(prefix + " in order in " + caller.events, at >= 0);
            from = at + 1;
        }
    }

    // The statistics records: how each monitor point registers, what a stall and a live error report.

    @Test
    public void eachPointRegistersWhatItCommitsAndAStallReportsItsOwnPosition() throws Exception
    {
        // The flags are static and outlive a single test. Clearing them lets every point register
        // during this play, which the key-set check below depends on.
        VpmProxy.onePlayRegistered = VpmProxy.oneChangeRegistered = VpmProxy.playHeartbeatRegistered = VpmProxy.impairmentRegistered = VpmProxy.beforePlayRegistered = false;
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onCurrentPositionUpdate 1000/3000"), 15000));
        // Lets playback move past the 1000 ms update before the stall begins.
        Thread.sleep(300);
        caller.player.onStartLoading();
        // Waits until the stall is open in the tracker before ending it, so one impairment is
        // recorded.
        assertTrue(caller.runUntil(() -> caller.track.track.impairmentTrack.impairmentActive, 5000));
        Thread.sleep(100);
        caller.player.onEndLoading(null);
        // An info event in mid-play. The loopPlayIndex check below expects it not to count as a
        // loop play.
        caller.player.onInfo(60001, 100, 0, null, 0L);
        caller.player.seekTo(2000);
        assertTrue(caller.runUntil(() -> caller.events.contains("onCompletion"), 15000));
        caller.player.release();
        caller.player.destroy();
        assertTrue(caller.runUntil(() -> !caller.track.trackThread.isAlive(), 5000));

        // Exactly these five points registered, each once.
        assertEquals(Set.of("onePlay", "oneChange", "impairment", "playHeartbeat", "beforePlay"), caller.registered.keySet());
        // For each point, the measures of its first record must all be registered measures, and no
        // registered measure name may also be a dimension key of that record.
        caller.registered.forEach((point, schema) ->
        {
            Map<String, String> first = records(point).get(0);
            // indexOf finds the record by equality, and records and measures share indices.
            Set<String> measured = caller.measures.get(caller.records.indexOf(first)).keySet();
            assertTrue(point + " measures " + schema.get(1) + " hold " + measured, schema.get(1).containsAll(measured));
            assertTrue(point + " measures " + schema.get(1) + " are no dimensions", Collections.disjoint(schema.get(1), first.keySet()));
        });
        Map<String, Double> stall = caller.measures.get(caller.records.indexOf(records("impairment").get(0)));
        // The stall's position measure must equal the tracker's own current impairment position,
        // with a delta of 0.
        assertEquals(caller.track.track.impairmentTrack.currentImpairment.position, stall.get("impairmentVideoPosition"), 0);
        // Index 1 is the second onePlay record, the end record, by the begin/end order checked
        // elsewhere.
        assertEquals("an info event is no loop play", "0", records("onePlay").get(1).get("loopPlayIndex"));
        assertEquals("decoded in hardware", "2", records("onePlay").get(1).get("decodingType"));
        assertEquals("decoded in hardware", "2", records("impairment").get(0).get("decodingType"));
    }

    @Test
    public void aLiveSeekErrorCountsAsSuccessForTheLiveRate() throws Exception
    {
        SdkVideoInfo live = new SdkVideoInfo(new PlayVideoInfo().setVideoId("XLive"));
        live.setAutoPlay(true);
        // Calls Track.reportError directly for an auto-play id, with no play at all. Only the
        // beforePlay record it commits is checked.
        new Track(caller.activity, caller.player, caller.track).reportError(1, 12000, live.getPlayVideoInfo(), live);
        Map<String, String> record = records("beforePlay").get(0);
        assertEquals("1", record.get("mediaType"));
        assertEquals("播放中seek出错", record.get("bussinessType"));
        assertEquals("1", record.get("isSuccess"));
    }

    @Test
    public void aVideoPlaysFromRequestToCompletionWithItsEventsInOrder() throws Exception
    {
        // The interceptor logs itself and passes on, so its place in the event order shows where
        // interception runs: after play info and before preparing.
        caller.player.addStartInterceptor(chain ->
        {
            caller.events.add("start intercepted");
            chain.proceed();
        });
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onCurrentPositionUpdate 1000/3000"), 15000));
        caller.player.pause();
        // One second of wall-clock pause that playDuration must leave out.
        Thread.sleep(1000);
        caller.player.start();
        assertTrue(caller.runUntil(() -> caller.events.contains("onCompletion"), 15000));
        assertInOrder("onNewRequest", "onGetVideoInfoSuccess XMTIzNDU2Nzg5MA== quality 0", "start intercepted", "onPreparing", "onPrepared",
            "onRealVideoStart", "onCurrentPositionUpdate 1000/3000", "onPause", "onStart", "onCurrentPositionUpdate 3000/3000",
            "onRealVideoCompletion", "onStop", "onCompletion");
        // Same state value that controlCallsDriveThePlayer sees after stop.
        assertEquals(11, caller.player.getCurrentState());
        assertEquals("vid", YoukuPlayerExample.SAMPLE_VID, caller.server.queries.get(0).get("vid"));
        // The end onePlay record can arrive after onCompletion, so the test waits for both
        // records.
        assertTrue(caller.runUntil(() -> records("onePlay").size() == 2, 5000));
        long played = caller.track.track.vvTrack.playDuration;
        // The clip is 3000 ms long. The 2800 to 3600 range allows timing slack, while counting the
        // 1 s pause would push the total past 3600.
        assertTrue("the 3 s video played, the 1 s pause not counted: " + played, played >= 2800 && played < 3600);
    }

    @Test
    public void controlCallsDriveThePlayer() throws Exception
    {
        try
        {
            // The empty id is refused by a synchronous throw; the empty catch is the passing path.
            caller.player.playVideo(new PlayVideoInfo().setVideoId(""));
            fail("an empty video id is refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onRealVideoStart"), 15000));
        // State changes synchronously with each control call: 6 while playing, 9 after pause, 6
        // again after start and 11 after stop.
        assertEquals(6, caller.player.getCurrentState());
        caller.player.pause();
        assertEquals(9, caller.player.getCurrentState());
        assertFalse(caller.player.isPlaying());
        caller.player.start();
        assertEquals(6, caller.player.getCurrentState());
        caller.player.setPlaySpeed(2.0);
        assertEquals(2.0, caller.player.getPlaySpeed(), 0);
        caller.player.setVoice(0);
        caller.player.seekTo(2000);
        assertTrue(caller.runUntil(() -> caller.events.contains("onSeekComplete"), 5000));
        assertInOrder("onRealVideoStart", "onPause", "onStart", "onSeeking", "onSeekComplete");
        // The position has reached at least the seek target.
        assertTrue(caller.player.getCurrentPosition() >= 2000);
        caller.player.stop();
        assertEquals(11, caller.player.getCurrentState());
        caller.player.release();
        caller.player.destroy();
        assertInOrder("onSeekComplete", "onStop", "onDestroy");
        assertTrue(caller.runUntil(() -> !caller.track.trackThread.isAlive(), 5000));
    }

    @Test
    public void aPlayInfoFailureReachesTheListeners() throws Exception
    {
        // An id the server does not know gives error -3001 and leaves the player in state 3.
        play("XNoSuchVideo");
        assertTrue(caller.runUntil(() -> sawEvent("onGetVideoInfoFailed"), 10000));
        assertTrue(caller.events.toString(), caller.events.contains("onGetVideoInfoFailed -3001"));
        assertEquals(3, caller.player.getCurrentState());
        // A forced 503 comes through as error code 503. No onPreparing shows that a failed request
        // never starts preparing.
        caller.server.failWith(503);
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onGetVideoInfoFailed 503"), 10000));
        assertFalse(sawEvent("onPreparing"));
    }

    /**
     * The callback can run on another thread, so an AtomicReference carries the result back. The
     * return type is Object because success and failure deliver different types. The assertion
     * fails if nothing arrives within 10 s.
     */
    private Object request(String vid, PlayerConfig config) throws Exception
    {
        AtomicReference<Object> result = new AtomicReference<>();
        new UpsVideoInfoRequest(caller.activity, config, new PlayTimeTrack()).requestVideoInfo(new PlayVideoInfo().setVideoId(vid),
            new VideoInfoRequest.Callback()
            {
                @Override
                public void onSuccess(SdkVideoInfo info)
                {
                    result.set(info);
                }

                @Override
                public void onFailure(VideoRequestError error)
                {
                    result.set(error);
                }
            });
        assertTrue(caller.runUntil(() -> result.get() != null, 10000));
        return result.get();
    }

    @Test
    public void playInfoIsFetchedWithTheQueryTheCodeBuildsAndParsed() throws Exception
    {
        // The session key and platform set here come back as the ccode and os_ver query values
        // below.
        PlayerConfig config = new PlayerConfig().setUpsHost(caller.server.host()).setSessionKey("01010112").setPlatform("15");
        SdkVideoInfo info = (SdkVideoInfo) request(YoukuPlayerExample.SAMPLE_VID, config);
        // The server is fresh for this test, so query 0 is the request just made.
        Map<String, String> query = caller.server.queries.get(0);
        assertEquals("01010112", query.get("ccode"));
        assertEquals("standard,audio", query.get("media_type"));
        assertEquals("15", query.get("os_ver"));
        assertEquals("0", query.get("needad"));
        assertEquals("1", query.get("needbf"));
        assertNotNull(query.get("encryptR_client"));
        assertEquals("a1b2c3d4e5f6", info.getPsid());
        assertEquals("Sample clip", info.videoTitle);
        assertEquals(3000, info.getDurationMs());
        assertEquals(2, info.bitStreams.size());
        assertEquals("quality 0 (mp4hd2v2) is chosen", 0, info.getCurrentQuality());
        assertEquals("mp4hd2v2", info.getCurrentBitStream().streamType);
        assertTrue(info.getLocalUrlOrDrmKey().endsWith(",c2VydmVy,a2V5"));
        assertEquals("http://127.0.0.1/sub/chs.srt", info.getFirstSubtitleUrl());
        assertEquals("http://127.0.0.1/sub/en.srt", info.getSecondSubtitleUrl());
        assertTrue(info.payInfo.paid);
        assertEquals("Sample show", info.showTitle);
        assertTrue(info.hasTail);

        VideoRequestError unknown = (VideoRequestError) request("XNoSuchVideo", config);
        assertEquals(-3001, unknown.getErrorCode());
        // The old server is stopped first, then replaced by one built from inline JSON. Its entry
        // has a title but no streams, which is expected to give error 28001.
        caller.server.stop();
        caller.server = new cn.taldetia.partner.host.PlayInfoServer(JSON.parseObject("{\"XNoStream\":{\"data\":{\"video\":{\"title\":\"t\"}}}}"));
        // The same config is reused, so only its host needs to change.
        config.setUpsHost(caller.server.host());
        assertEquals(28001, ((VideoRequestError) request("XNoStream", config)).getErrorCode());
        // A forced 500 appears both as the error code and as the response code.
        caller.server.failWith(500);
        VideoRequestError down = (VideoRequestError) request(YoukuPlayerExample.SAMPLE_VID, config);
        assertEquals(500, down.getErrorCode());
        assertEquals(500, down.getResponseCode());
    }

    @Test
    public void thePlaylistFollowsTheStreamType() throws Exception
    {
        SdkVideoInfo info = (SdkVideoInfo) request(YoukuPlayerExample.SAMPLE_VID, new PlayerConfig().setUpsHost(caller.server.host()));
        DefaultDataSourceProcessor processor = new DefaultDataSourceProcessor();
        // The target duration stays in milliseconds (3000), while EXTINF is in whole seconds (3).
        // The 4000 ms local case below gives 4000 and 4 the same way.
        assertEquals("#PLSEXTM3U\n#EXT-X-TARGETDURATION:3000\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n#EXTINF:3 HD 0\n"
            + "http://127.0.0.1/cdn/hd2-0.ts\n#EXT-X-ENDLIST\n", processor.getPlaylist(info));

        // An offline play with a playback path gets the bare path as its playlist. With
        // isAlternateUrlType set, that path is wrapped in a one-entry playlist marked HD 2.
        PlayVideoInfo direct = new PlayVideoInfo().setVideoId("X1").markAsOffline();
        direct.playbackPath = "file:///sdcard/clip.mp4";
        assertEquals("file:///sdcard/clip.mp4", processor.getPlaylist(new SdkVideoInfo(direct)));
        direct.isAlternateUrlType = true;
        assertTrue(processor.getPlaylist(new SdkVideoInfo(direct)).contains("HD 2\nfile:///sdcard/clip.mp4\n#EXT-X-ENDLIST"));

        PlayVideoInfo local = new PlayVideoInfo().setVideoId("X2").markAsOffline();
        // One segment with a primary URL and one backup URL. The expected line joins them with ";"
        // and appends "&backup=1".
        StreamSegItem seg = new StreamSegItem("f", 0, 4000, 10, "file:///sdcard/a.ts", null, 0);
        seg.setUrls(new String[] {"file:///sdcard/b.ts"});
        local.segments = Arrays.asList(seg);
        local.durationTotal = 4000;
        assertEquals("#PLSEXTM3U\n#EXT-X-TARGETDURATION:4000\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n#EXTINF:4 HD 0\n"
            + "file:///sdcard/a.ts;file:///sdcard/b.ts&backup=1\n#EXT-X-ENDLIST\n", processor.getPlaylist(new SdkVideoInfo(local)));
    }

    @Test
    public void aPlayHandsItsStatisticsRecordsToTheSender() throws Exception
    {
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> sawEvent("onCurrentPositionUpdate"), 15000));
        // A single stall is expected to give exactly one impairment record, and the seek one
        // oneChange record.
        caller.player.onStartLoading();
        Thread.sleep(100);
        caller.player.onEndLoading(null);
        caller.player.seekTo(1500);
        assertTrue(caller.runUntil(() -> caller.events.contains("onCompletion"), 15000));
        caller.player.release();
        caller.player.destroy();
        assertTrue(caller.runUntil(() -> !caller.track.trackThread.isAlive(), 5000));

        List<Map<String, String>> onePlay = records("onePlay");
        assertEquals(2, onePlay.size());
        // Two onePlay records: begin on start and end on completion.
        assertEquals("begin", onePlay.get(0).get("playType"));
        assertEquals("end", onePlay.get(1).get("playType"));
        assertEquals(YoukuPlayerExample.SAMPLE_VID, onePlay.get(1).get("vid"));
        assertEquals("a1b2c3d4e5f6", onePlay.get(1).get("psid"));
        assertEquals("超清", onePlay.get(1).get("videoFormat"));
        assertEquals("2", records("oneChange").get(0).get("changeType"));
        assertEquals(1, records("impairment").size());
        assertFalse(records("playHeartbeat").isEmpty());
        Map<String, String> beforePlay = records("beforePlay").get(0);
        assertEquals("-998", beforePlay.get("errorCode"));
    }

    // The player's own paths: heartbeat, seek before prepare, loading without a listener, hardware decode, preload timer

    @Test
    public void theHeartbeatReportsTheVideosDuration() throws Exception
    {
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onRealVideoStart"), 15000));
        caller.player.mediaPlayer.skipHeartCheck = true;
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the player thread's heartbeat is due
        assertTrue(caller.runUntil(() -> caller.events.contains("onCompletion"), 15000));
        // More than three position updates must arrive, and every one must report the 3000 ms
        // duration.
        assertTrue(caller.events.toString(), caller.events.stream().filter(e -> e.startsWith("onCurrentPositionUpdate")).count() > 3);
        assertFalse(caller.events.toString(), caller.events.stream().anyMatch(e -> e.startsWith("onCurrentPositionUpdate") && !e.endsWith("/3000")));
    }

    @Test
    public void aSeekAfterStopPlaysFromThere() throws Exception
    {
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onRealVideoStart"), 15000));
        caller.player.stop();
        // The posted task blocks the player's handler, so seekTo is queued while the player is
        // stopped. countDown frees the handler to run it, and playback must then resume from at
        // least 800 ms.
        CountDownLatch busy = new CountDownLatch(1); // the player thread is busy until the seek is queued
        caller.player.mediaPlayer.handler.post(() ->
        {
            try
            {
                busy.await();
            }
            catch (InterruptedException e)
            {
            }
        });
        caller.player.seekTo(800);
        busy.countDown();
        assertTrue(caller.events.toString(), caller.runUntil(() -> caller.events.contains("onSeekComplete"), 10000));
        assertTrue(caller.player.getCurrentPosition() >= 800);
    }

    @Test
    public void loadingIsReportedToNoListenerWithoutAnError() throws Exception
    {
        // With no loading listener, the play must reach real start without onError. Waiting for
        // either event lets a failure show at once.
        caller.player.mediaPlayer.setLoadingStatusListener(null);
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> sawEvent("onRealVideoStart") || sawEvent("onError"), 15000));
        assertFalse(caller.events.toString(), sawEvent("onError"));
    }

    @Test
    public void anOnDemandStreamDecodesInHardwareAndItsVipFlagStays() throws Exception
    {
        play(YoukuPlayerExample.SAMPLE_VID);
        assertTrue(caller.runUntil(() -> caller.events.contains("onPrepared"), 15000));
        // Checked after onPrepared: hardware decoding is on and the VIP flag stays false.
        assertTrue(caller.player.mediaPlayer.hardwareDecode);
        assertFalse(caller.player.getVideoInfo().isVip());
    }

    /**
     * Appends the name on success, or the name plus " failed" on failure, so the list records both
     * the order and the outcome of the answers.
     */
    private VideoInfoRequest.Callback answerTo(List<String> answers, String name)
    {
        return new VideoInfoRequest.Callback()
        {
            @Override
            public void onSuccess(SdkVideoInfo info)
            {
                answers.add(name);
            }

            @Override
            public void onFailure(VideoRequestError error)
            {
                answers.add(name + " failed");
            }
        };
    }

    @Test
    public void aSecondPreloadWithinTwoSecondsGetsItsOwnAnswer() throws Exception
    {
        // Port 0 picks a free port with a backlog of 5. The socket accepts connections but never
        // replies, and try-with-resources closes it.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) // takes the second request, answers nothing
        {
            PlayerConfig config = new PlayerConfig().setUpsHost(caller.server.host());
            UpsVideoInfoRequest request = new UpsVideoInfoRequest(caller.activity, config, new PlayTimeTrack());
            List<String> answers = new CopyOnWriteArrayList<>();
            // The first preload is answered by the real server before the host is switched.
            request.requestVideoInfo(new PlayVideoInfo().setVideoId(YoukuPlayerExample.SAMPLE_VID).enablePreload(), answerTo(answers, "first"));
            assertTrue(caller.runUntil(() -> answers.size() == 1, 10000));
            config.setUpsHost("http://127.0.0.1:" + silent.getLocalPort());
            request.requestVideoInfo(new PlayVideoInfo().setVideoId("XOther").enablePreload(), answerTo(answers, "second"));
            // The second request's host never replies, yet the expected list needs its callback to
            // succeed after 2 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("first", "second"), answers);
        }
    }
}
