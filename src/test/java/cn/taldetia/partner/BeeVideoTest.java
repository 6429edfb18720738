/*
 * Tests the player view, its plugins and its helpers the way a caller uses them; setUp makes a
 * fresh activity and has VideoHost fake the network (Wi-Fi to begin with), media files and clock.
 * The view helper puts a player on the activity with a Recorder listener that appends callback
 * names to events, which the tests check after VideoHost.advance moves the fake clock. Network
 * switches are done by calling VideoHost.network during a test. The remaining tests run the event
 * bus, the watermark plugin against a local HTTP server, the image loader, id resolution, the
 * player proxy, the renderer and the content-security scheduler on their own.
 */
package cn.taldetia.partner;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.mobile.beehive.contentsec.ContentSecCenter;
import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.contentsec.schedule.AlgoScheduler;
import com.alipay.mobile.beehive.urltransform.BeeIDTransUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.watermark.WaterMarkPlugin;
import com.alipay.mobile.beehive.video.utils.BeeImageLoader;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.youku.uplayer.MediaPlayerProxy;

import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.DisplayDTOS;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.module.Watermark;
import com.sun.net.httpserver.HttpServer;

import android.view.TextureView;

import app.player.proxy.YkPlayerProxy;
import cn.taldetia.partner.host.PlayInfoServer;
import cn.taldetia.partner.host.VideoHost;
import media.player.render.VideoRenderer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bundled video player view, its plugins and helpers, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeeVideoTest
{
    private Application app;
    private Activity activity;
    private File dir;
    /**
     * Copy-on-write because callbacks can come from player threads while the test thread reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        VideoHost.setup(app);
        VideoHost.network(app, true);
        dir = Files.createTempDirectory("video").toFile();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BeeVideoPlayerView view(File video, UIConfig ui, VideoConfig config)
    {
        return view(video.getPath(), ui, config);
    }

    /**
     * Each call replaces the activity's content view; businessId and videoId overwrite whatever
     * config holds, so callers pass a new VideoConfig carrying only the fields under test. The
     * Recorder is attached before setPlayerConfig so callbacks fired during setup are captured.
     */
    private BeeVideoPlayerView view(String video, UIConfig ui, VideoConfig config)
    {
        BeeVideoPlayerView view = new BeeVideoPlayerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, 400));
        view.setBeeVideoPlayerListener(new Recorder());
        config.businessId = "test";
        config.videoId = video;
        view.setPlayerConfig(config, ui);
        return view;
    }

    /**
     * Clicks the child with that id inside the plugin; an id that is not there fails with a
     * NullPointerException.
     */
    private static void click(BaseUIPlugin plugin, int id)
    {
        plugin.findViewById(id).performClick();
    }

    @Test
    public void playsThroughTheControllerToTheEndWithThePluginsReacting() throws Exception
    {
        // A 2000 ms clip: 700 ms after the tap it is playing with the buffering hint up, by 1100
        // ms the hint is gone, the toolbar shows 00:02 as the total, and after 2600 ms it has
        // completed at position 2000.
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 2000, 500, 300), new UIConfig(), new VideoConfig());
        assertTrue(view.isControlShowing("center_play_btn"));
        click(view.pluginManager.getPlugin("center_play_btn"), R.id.iv_center_play_btn);
        VideoHost.advance(700);
        assertTrue(view.isPlaying());
        assertTrue(events.contains("prepared 2000"));
        assertTrue("stalled", view.isControlShowing("buffering_hint"));
        VideoHost.advance(400);
        assertFalse(view.isControlShowing("buffering_hint"));
        TextView time = view.pluginManager.getPlugin("std_tool_bar").findViewById(R.id.tv_toolbar_time);
        assertTrue(time.getText().toString().endsWith("/00:02"));
        VideoHost.advance(1500);
        assertTrue(events.contains("completion"));
        assertFalse(view.isPlaying());
        assertEquals(2000, view.getCurrentPosition());
    }

    @Test
    public void callerCommandsMoveThePlayer() throws Exception
    {
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), new UIConfig(), new VideoConfig());
        // Starts from 1000 ms, so any position reported after that is at least 1000.
        view.play(1000);
        VideoHost.advance(300);
        assertTrue(view.getCurrentPosition() >= 1000);
        view.pause();
        VideoHost.advance(300);
        assertTrue(view.isPaused());
        // The seek lands exactly on 3000 while paused, and the seek completion reaches the
        // listener.
        view.seek(3000);
        VideoHost.advance(100);
        assertEquals(3000, view.getCurrentPosition());
        view.mute(true);
        view.setPlayRate(1.5f);
        view.play();
        VideoHost.advance(300);
        assertTrue(view.isPlaying());
        assertTrue(events.contains("seek complete"));
        // Full screen is also reported to the listener as a toolbar action.
        view.switchFullScreen(true);
        assertTrue(view.isFullScreen());
        assertTrue(events.contains("toolbar action_toolbar_fullscreen true"));
        view.stop();
        assertTrue(events.contains("stopped"));
        view.release();
        assertFalse(view.isPlaying());
    }

    @Test
    public void onMobileDataTheSecondLevelHintPausesUntilTheUserContinues() throws Exception
    {
        // Mobile data from the start: level 2 shows the prompt and pauses, play is refused while
        // the prompt shows, and the continue click plays and reports action_mobilenet_play; after
        // that consent, going to Wi-Fi and back does not pause again.
        VideoHost.network(app, false);
        UIConfig ui = new UIConfig();
        ui.mobileNetHintLevel = 2;
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), ui, new VideoConfig());
        view.play();
        VideoHost.advance(300);
        assertTrue(view.isControlShowing("network_prompt"));
        assertTrue(view.isPaused());
        TextView hint = view.pluginManager.getPlugin("network_prompt").findViewById(R.id.tv_mobile_network_hint);
        // Compared against the resource string formatted with 0.1f, the size the prompt shows for
        // this clip.
        assertEquals(String.format(app.getString(R.string.str_using_mobile_network_with_size), 0.1f), hint.getText().toString());
        view.play();
        assertTrue("refused while the prompt shows", view.isPaused());
        click(view.pluginManager.getPlugin("network_prompt"), R.id.ll_continue_play);
        VideoHost.advance(300);
        assertTrue(view.isPlaying());
        assertTrue(events.contains("toolbar action_mobilenet_play true"));
        VideoHost.network(app, true);
        VideoHost.network(app, false);
        assertTrue("allowed on 4G now", view.isPlaying());
    }

    @Test
    public void onMobileDataTheFirstLevelOnlyHints() throws Exception
    {
        VideoHost.network(app, false);
        UIConfig ui = new UIConfig();
        // Level 1 shows the hint but keeps playing.
        ui.mobileNetHintLevel = 1;
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), ui, new VideoConfig());
        view.play();
        VideoHost.advance(300);
        assertTrue(view.isControlShowing("network_hint"));
        assertTrue(view.isPlaying());
    }

    @Test
    public void switchingFromWifiToMobileDataPausesAndBackResumes() throws Exception
    {
        UIConfig ui = new UIConfig();
        ui.mobileNetHintLevel = 2;
        // Port 1 is never reached; registering the URL as known lets it play while the view still
        // treats it as a network video that a switch affects.
        String url = "http://127.0.0.1:1/a.mp4";
        VideoHost.known(url, 5000, 0, 0);
        BeeVideoPlayerView view = view(url, ui, new VideoConfig());
        view.play();
        VideoHost.advance(300);
        assertTrue(view.isPlaying());
        VideoHost.network(app, false);
        assertTrue(view.isPaused());
        assertTrue(view.isControlShowing("network_prompt"));
        VideoHost.network(app, true);
        VideoHost.advance(100);
        assertTrue(view.isPlaying());
        // A local file needs no network: a switch is ignored.
        BeeVideoPlayerView local = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), ui, new VideoConfig());
        local.play();
        VideoHost.advance(300);
        VideoHost.network(app, false);
        assertTrue(local.isPlaying());
    }

    @Test
    public void selfLoopingSeeksBackFromTheStopPoint() throws Exception
    {
        // Loops between 500 and 1500 ms; 2500 ms of play passes the stop point, so the position is
        // back below 1600 and a seek was reported.
        VideoConfig config = new VideoConfig();
        config.selfLooping = true;
        config.loopingStartPos = 500;
        config.loopingStopPos = 1500;
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), new UIConfig(), config);
        view.play();
        VideoHost.advance(2500);
        assertTrue(view.isPlaying());
        assertTrue(view.getCurrentPosition() < 1600);
        assertTrue(events.contains("seeking"));
    }

    @Test
    public void aTapOnTheVideoTogglesTheControlsAndReachesTheListener() throws Exception
    {
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), new UIConfig(), new VideoConfig());
        view.play();
        VideoHost.advance(300);
        View playView = ((ViewGroup) view.findViewById(R.id.fl_play_view_container)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap at (10, 20) reaches the listener with that same view point.
        playView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        playView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 20, 0));
        assertTrue(events.contains("clicked 10,20"));
        // A swipe up on the left half raises the volume, and the prompt says so.
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at 0, so any raise from the swipe shows up as a value above 0.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        long t = SystemClock.uptimeMillis();
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 250, 0));
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
        TextView prompt = view.pluginManager.getPlugin("center_gesture_prompt").findViewById(R.id.tv_prompt);
        assertEquals(app.getString(R.string.str_volume), prompt.getText().toString());
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
        assertFalse(view.isControlShowing("center_gesture_prompt"));
        // A parent that takes the swipe over ends it with CANCEL: the prompt goes all the same.
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 10, 300, 0));
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertTrue(view.isControlShowing("center_gesture_prompt"));
        playView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 10, 200, 0));
        assertFalse(view.isControlShowing("center_gesture_prompt"));
    }

    @Test
    public void aFirstFrameReportedOffTheMainThreadAfterTheListenerIsClearedIsDropped() throws Exception
    {
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), new UIConfig(), new VideoConfig());
        // The first-frame report is made on another thread and joined before the listener is
        // cleared, so it only runs once the clock advances; by then the listener is null and
        // nothing is recorded.
        Thread decoder = new Thread(() -> view.mVideoController.stateInfoListener.onRealVideoStart());
        decoder.start();
        decoder.join();
        view.setBeeVideoPlayerListener(null);
        VideoHost.advance(100);
        assertFalse(events.contains("first frame"));
    }

    @Test
    public void anErrorShowsTheHintAndATapReplays() throws Exception
    {
        File broken = new File(dir, "broken.mp4");
        // Eight bytes no player can open; the hint shows the other-reason text with code -1.
        Files.write(broken.toPath(), new byte[8]);
        BeeVideoPlayerView view = view(broken, new UIConfig(), new VideoConfig());
        view.play();
        VideoHost.advance(100);
        assertTrue(view.isControlShowing("error_hint"));
        TextView hint = view.pluginManager.getPlugin("error_hint").findViewById(R.id.tv_error_hint);
        assertEquals(app.getString(R.string.str_failed_other_reason) + "(-1)", hint.getText().toString());
        // Once the path is known as a 3000 ms video, a click on the hint replays it and the hint
        // hides.
        VideoHost.known(broken.getPath(), 3000, 0, 0);
        view.pluginManager.getPlugin("error_hint").performClick();
        VideoHost.advance(300);
        assertTrue(view.isPlaying());
        assertFalse(view.isControlShowing("error_hint"));
    }

    @Test
    public void theCloseButtonStopsAndReleasesWhenTheListenerAgrees() throws Exception
    {
        UIConfig ui = new UIConfig();
        ui.needCloseBtn = true;
        ui.showCloseBtnWhenStarted = true;
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), ui, new VideoConfig());
        view.play();
        VideoHost.advance(300);
        // Recorder.onStopClicked returns true, so the close click goes on to stop the player.
        click(view.pluginManager.getPlugin("close_btn"), R.id.iv_top_finish_play);
        assertTrue(events.contains("stopped"));
        assertFalse(view.isPlaying());
    }

    @Test
    public void theYoukuControllerPlaysAVideoIdAndTheWatermarkShows() throws Exception
    {
        PlayInfoServer server = PlayInfoServer.fromFile(Paths.get("src/test/resources/youku/playinfo.json"));
        try
        {
            BeeVideoPlayerView view = new BeeVideoPlayerView(activity);
            activity.setContentView(view, new ViewGroup.LayoutParams(-1, 400));
            TextureView texture = new TextureView(activity);
            ((ViewGroup) view.findViewById(R.id.fl_play_view_container)).addView(texture);
            YoukuVideoPlayController youku = new YoukuVideoPlayController(texture,
                    new PlayerConfig().setUpsHost(server.host()).setClientId("test").setSessionKey("01010101"));
            youku.setReportEvent(view.reportEvent);
            youku.setStateInfoListener(view.new PlayerStateListener());
            youku.setEventBus(view.getEventBus());
            view.mVideoController = youku;
            view.setBeeVideoPlayerListener(new Recorder());
            VideoConfig config = new VideoConfig();
            config.videoId = YoukuPlayerExample.SAMPLE_VID;
            UIConfig ui = new UIConfig();
            ui.needYoukuWaterMark = true;
            view.setPlayerConfig(config, ui);
            view.play();
            // Up to 300 steps of 20 ms, 6 s, for the 3000 ms video from the play-info file to
            // complete.
            for (int i = 0; i < 300 && !events.contains("completion"); i++)
            {
                VideoHost.advance(20);
            }
            assertTrue(events.contains("prepared 3000"));
            assertTrue(events.contains("first frame"));
            assertTrue(events.contains("playing"));
            assertTrue(events.toString(), events.contains("completion"));
            WaterMarkPlugin watermark = (WaterMarkPlugin) view.pluginManager.getPlugin("water_mark_yk");
            assertTrue(watermark.defaultWaterMarkShown);
            assertNotNull(watermark.mVideoInfo);
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void theEventBusDeliversByTypeAndToListenersOfAllTypes()
    {
        // An empty type list receives every event, while a singleton list receives only its own
        // type.
        BeeEventBus bus = new BeeEventBus();
        List<String> all = new ArrayList<>(), one = new ArrayList<>();
        bus.register(Collections.emptyList(), e -> all.add(e.type));
        bus.register(Collections.singletonList("beebus://a"), e -> one.add(e.type));
        bus.post(new PlayerEvent("beebus://a"));
        bus.post(new PlayerEvent("beebus://b"));
        assertEquals(List.of("beebus://a", "beebus://b"), all);
        assertEquals(List.of("beebus://a"), one);
    }

    @Test
    public void theWatermarkAndContentSecurityPluginsListenOnTheBus() throws Exception
    {
        UIConfig ui = new UIConfig();
        ui.needYoukuWaterMark = true;
        BeeVideoPlayerView view = view(VideoHost.video(dir, "a.mp4", 5000, 0, 0), ui, new VideoConfig());
        WaterMarkPlugin watermark = (WaterMarkPlugin) view.pluginManager.getPlugin("water_mark_yk");
        // The watermark plugin is registered for screen mode changes on the view's bus.
        assertTrue(view.getEventBus().listeners.get("beebus://ui/screen_mode_changed").contains(watermark));
        view.play();
        VideoHost.advance(3000);
        // Without a detection config, 3 s of play makes no runs.
        assertEquals("no config: no detection", 0, contentSecCenter(view).taskRuns);

        // The config is set after the first view, so only the second view detects.
        VideoHost.config("BeeHive_VideoPornDetectConfig", "{\"enable_native\":true}");
        BeeVideoPlayerView enabled = view(VideoHost.video(dir, "b.mp4", 5000, 0, 0), new UIConfig(), new VideoConfig());
        enabled.play();
        VideoHost.advance(3000);
        assertEquals("the first run 1 s in, the next 5 s (captureMinInterval) later", 1, contentSecCenter(enabled).taskRuns);
    }

    /**
     * Wraps one watermark in an SdkVideoInfo and marks it as a phone stream or not.
     */
    private static SdkVideoInfo watermarked(boolean phoneStream, Watermark watermark)
    {
        SdkVideoInfo info = new SdkVideoInfo();
        info.videoInfo = new VideoInfo();
        info.videoInfo.setWatermarks(new Watermark[] { watermark });
        info.isPhoneStream = phoneStream;
        return info;
    }

    /**
     * One display area 100 wide, so any scaling shows directly in its width.
     */
    private static Watermark imageWatermark(int displayMode, String url)
    {
        Watermark watermark = new Watermark();
        watermark.displayMode = displayMode;
        watermark.refWnd = 1;
        watermark.rsUrl = url;
        DisplayDTOS area = new DisplayDTOS();
        area.width = 100;
        watermark.displayDTOS = new DisplayDTOS[] { area };
        return watermark;
    }

    @Test
    public void theInVideoWatermarkIsScaledOnceRetriedAfterAFailedDownloadAndDrawnOnceDownloaded() throws Exception
    {
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port. Every request counts down asked; paths starting
        // with /slow wait for release and then get 200 with 4 zero bytes, and all others get 404
        // with no body, which the -1 length means.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/slow");
            try
            {
                asked.countDown();
                if (found)
                {
                    release.await();
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 4 : -1);
            exchange.getResponseBody().write(found ? new byte[4] : new byte[0]);
            exchange.close();
        });
        // A cached pool, so a /slow request waiting for release does not hold up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        List<String> drawn = new CopyOnWriteArrayList<>();
        try
        {
            // The override records the logo source and path of each draw instead of drawing.
            BeeVideoPlayerView view = new BeeVideoPlayerView(activity)
            {
                @Override
                public int setWaterMarkInfo(int logoSrc, String logoUrl, int x, int y, float scaleX, float scaleY, float alpha)
                {
                    drawn.add(logoSrc + " " + logoUrl);
                    return -1;
                }
            };
            activity.setContentView(view, new ViewGroup.LayoutParams(-1, 400));
            UIConfig ui = new UIConfig();
            ui.needYoukuWaterMark = true;
            VideoConfig config = new VideoConfig();
            config.videoId = VideoHost.video(dir, "a.mp4", 5000, 0, 0).getPath();
            view.setPlayerConfig(config, ui);
            WaterMarkPlugin plugin = (WaterMarkPlugin) view.pluginManager.getPlugin("water_mark_yk");

            // A full-screen-only watermark of a phone stream, played small: built on the info and
            // again on the real start, its area is scaled by 0.35 once.
            String gone = "gone" + System.nanoTime() + ".png";
            SdkVideoInfo phone = watermarked(true, imageWatermark(1, base + gone));
            plugin.onGetVideoInfoSuccess(phone);
            plugin.onRealVideoStart(phone);
            // Built twice, yet scaled once: 100 × 0.35 = 35, whereas a second scaling would give
            // 12.
            assertEquals(35, phone.videoInfo.getWatermarks()[0].displayDTOS[0].width);
            // Its download failed (404): no empty file is left to pass for the image.
            assertTrue(asked.await(2, TimeUnit.SECONDS));
            File file = new File(WaterMarkPlugin.watermarkDir, gone);
            // Gives the failed download up to 2 s to remove its file.
            for (int i = 0; i < 40 && file.exists(); i++)
            {
                Thread.sleep(50);
            }
            assertFalse(file.exists());

            // A small-screen in-video watermark whose image is still downloading when its area
            // starts: drawn at the first update after the download.
            SdkVideoInfo small = watermarked(false, imageWatermark(3, base + "slow" + System.nanoTime() + ".png"));
            plugin.onGetVideoInfoSuccess(small);
            plugin.onRealVideoStart(small);
            // Nothing is drawn for the current watermark while its download is still held.
            assertFalse(drawn.contains("1 " + plugin.currentWatermarkPath));
            release.countDown();
            // Up to 2 s for the download to finish; the next position update then draws it.
            for (int i = 0; i < 40 && !plugin.mIsFileDownloaded; i++)
            {
                Thread.sleep(50);
            }
            plugin.onCurrentPositionUpdate(small);
            assertTrue(drawn.toString(), drawn.contains("1 " + plugin.currentWatermarkPath));
        }
        finally
        {
            // Released again so a handler still waiting can finish before the server stops;
            // counting down a latch already at zero changes nothing.
            release.countDown();
            server.stop(0);
        }
    }

    private static ContentSecCenter contentSecCenter(BeeVideoPlayerView view)
    {
        return (ContentSecCenter) ((com.alipay.mobile.beehive.video.plugin.operplugins.ContentSecurityPlugin)
                view.pluginManager.getPlugin("content_security")).contentSecCenter;
    }

    @Test
    public void imageLoaderShowsTheCoverAndLoadsFrames() throws Exception
    {
        File cover = VideoHost.cover(dir);
        ImageView image = new ImageView(activity);
        BeeImageLoader loader = new BeeImageLoader("test");
        // Laid out at 64×36, which is why the frame loaded through the same loader comes back 64
        // wide.
        image.layout(0, 0, 64, 36);
        loader.showPlaceHolder(image, cover.getPath(), null);
        for (int i = 0; i < 20 && image.getDrawable() == null; i++)
        {
            VideoHost.advance(100);
        }
        assertNotNull(image.getDrawable());
        CountDownLatch done = new CountDownLatch(1);
        Bitmap[] got = new Bitmap[1];
        loader.loadFrameFromJungleId(cover.getPath(), new BeeImageLoader.ILoadListener()
        {
            @Override public void onLoadSucceeded(String key, Bitmap bitmap) { got[0] = bitmap; done.countDown(); }
            @Override public void onLoadFailed(int error, Exception e) { done.countDown(); }
        });
        for (int i = 0; i < 20 && done.getCount() > 0; i++)
        {
            VideoHost.advance(100);
        }
        assertEquals(64, got[0].getWidth());

        File clip = VideoHost.video(dir, "a.mp4", 1000, 0, 0);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // The shadow retriever is given a 32×18 frame at time 0 for the clip, so extraction
        // returns a bitmap 32 wide.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(
                org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()), 0, frame);
        CountDownLatch extracted = new CountDownLatch(1);
        loader.loadBitmapFromUrlOrLocalPath(clip.getPath(), new BeeImageLoader.ILoadListener()
        {
            @Override public void onLoadSucceeded(String key, Bitmap bitmap) { got[0] = bitmap; extracted.countDown(); }
            @Override public void onLoadFailed(int error, Exception e) { extracted.countDown(); }
        });
        assertTrue(extracted.await(2, TimeUnit.SECONDS));
        assertEquals(32, got[0].getWidth());
    }

    @Test
    public void idTransformResolvesLocalAndDjangoIds() throws Exception
    {
        File local = new File(dir, "cached");
        Files.write(local.toPath(), new byte[1]);
        APMToolService tool = new APMToolService();
        // Maps the local id to the cached file's URL and registers both services with the
        // launcher's context.
        tool.putLocalId("apmlABC", "file://" + local.getPath());
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(APMToolService.class.getName(), tool);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(MultimediaVideoService.class.getName(),
                new MultimediaVideoService(dir, "http://127.0.0.1:1/dl"));
        // The apml id resolves to the local file with type 3; cached|x resolves to the file of
        // that name in dir; remote is not in dir, so it gets the download base; a file URL loses
        // its scheme and needs no UPS, while a bare id does.
        BeeIDTransUtils.PlayerCoreInfo apml = BeeIDTransUtils.generateCoreInfo("https://resource/apmlABC.video", 0);
        assertEquals(local.getPath(), apml.url);
        assertEquals(3, apml.type);
        assertEquals(local.getPath(), BeeIDTransUtils.generateCoreInfo("https://resource/cached|x", 0).url);
        assertEquals("http://127.0.0.1:1/dl/remote", BeeIDTransUtils.generateCoreInfo("https://resource/remote", 0).url);
        BeeIDTransUtils.PlayerCoreInfo file = BeeIDTransUtils.generateCoreInfo("file:///sdcard/a.mp4", 0);
        assertEquals("/sdcard/a.mp4", file.url);
        assertFalse(file.needUps);
        assertTrue(BeeIDTransUtils.generateCoreInfo("XNDk3NTY4", 0).needUps);
    }

    @Test
    public void ykPlayerProxyRunsCallsOnItsThreadAndReportsPreparedAndLoading() throws Exception
    {
        // The playlist's EXTINF of 2.0 s gives a duration of 2000 ms; 701 and 702 are
        // MediaPlayer's buffering start and end info codes.
        YkPlayerProxy proxy = new YkPlayerProxy(false);
        CountDownLatch prepared = new CountDownLatch(1);
        List<Integer> infos = new CopyOnWriteArrayList<>();
        proxy.setInfoCallback((mp, what, extra) -> infos.add(what));
        proxy.setPreparedCallback(mp -> prepared.countDown());
        proxy.setDataSourceSafely("#EXTM3U\n#EXTINF:2.0,\nhttp://127.0.0.1:1/seg.ts\n");
        proxy.prepareAsyncSafely();
        assertTrue(prepared.await(2, TimeUnit.SECONDS));
        assertEquals(List.of(701, 702), infos);
        assertEquals(2000, proxy.safeDuration());
        proxy.startSafely();
        Thread.sleep(300);
        assertTrue(proxy.checkPlaying());
        proxy.releaseSafely();
    }

    @Test
    public void rendererBuildsTheRoundedMesh()
    {
        VideoRenderer renderer = new VideoRenderer(true);
        renderer.mesh.shapeType = 1;
        renderer.setSurfaceSize(720, 1280);
        assertEquals(105, renderer.indices.length);
        assertEquals(0, renderer.vertices.length % 5);
        // A mesh first built without the band, then with it, outgrows the first buffers.
        VideoRenderer grown = new VideoRenderer(true);
        grown.setSurfaceSize(720, 1280);
        grown.mesh.shapeType = 2;
        grown.setCornerRadii(8, 8, 8, 8);
        assertEquals(105, grown.indexBuffer.limit());
    }

    @Test
    public void contentSecurityConfigSchedulerAndReport()
    {
        VideoPornDetectConfig config = new VideoPornDetectConfig();
        // Intervals arrive in seconds and are kept in milliseconds, 2 becoming 2000 and 4 becoming
        // 4000; a later load without the key leaves them as they were.
        config.loadFromJson("{\"capture_min_interval\":2,\"capture_max_interval\":4,\"max_cpu_percent\":40}");
        assertEquals(2000, config.captureMinInterval);
        assertEquals(4000, config.captureMaxInterval);
        config.loadFromJson("{\"max_cpu_percent\":40}");
        assertEquals("an absent key keeps the interval", 2000, config.captureMinInterval);
        AlgoScheduler scheduler = new AlgoScheduler(() -> { });
        scheduler.setConfig(config);
        // A CPU usage of 90 is over the configured 40, so running the task marks it abandoned.
        scheduler.setStatisticsData(java.util.Map.of("cpu-usage", 90));
        scheduler.taskRunnable.run();
        assertTrue("over the CPU limit: skipped", scheduler.abandon);
        scheduler.stop();
        new com.alipay.mobile.beehive.contentsec.statistics.SecReportEvent("porn", "biz", "app", "vid", "1.0").report();
    }

    /**
     * Appends the callbacks the tests check to events, ignores state, progress, info and size
     * changes, and returns true from onStopClicked so a close goes ahead.
     */
    private final class Recorder implements BeeVideoPlayerListener
    {
        @Override public void playerStateChanged(int newState, int oldState) { }
        @Override public void onProgressUpdate(long position, long playedTime, long duration) { }
        @Override public void onViewClicked(Point viewPoint, Point videoPoint) { events.add("clicked " + viewPoint.x + "," + viewPoint.y); }
        @Override public void onFirstFrameRendered() { events.add("first frame"); }
        @Override public void playerToolbarAction(String action, boolean value) { events.add("toolbar " + action + " " + value); }
        @Override public void playerBuffering() { events.add("buffering"); }
        @Override public void playerBufferingEnd() { events.add("buffering end"); }
        @Override public void playerPlayCompletion() { events.add("completion"); }
        @Override public void playerError(int code, String msg, Bundle extras) { events.add("error " + code); }
        @Override public void onPlayerInfo(int what, String extra, Bundle bundle) { }
        @Override public void playerPaused() { events.add("paused"); }
        @Override public void playerPlaying() { events.add("playing"); }
        @Override public void playerPrepared(Bundle bundle) { events.add("prepared " + bundle.getLong("duration")); }
        @Override public void playerSeekComplete(boolean success) { events.add("seek complete"); }
        @Override public void playerSeeking() { events.add("seeking"); }
        @Override public void playerStopped() { events.add("stopped"); }
        @Override public void onVideoSizeChanged(int width, int height, Bundle bundle) { }
        @Override public boolean onStopClicked() { return true; }
    }
}
