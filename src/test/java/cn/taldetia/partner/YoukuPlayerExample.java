/*
 * Sets up a local play-info server, a statistics sink, a player drawn on a TextureView and that
 * player's statistics track, then plays one video id and gathers what comes back. start must run
 * first, because it fills server, activity, player and track, which play and the tests that reuse
 * this class all read. The player's callbacks land on the Robolectric main looper, so runUntil
 * pumps that looper while it polls a condition. The events, records, measures and registered
 * collections take output from the listener and the sink on other threads, so they are concurrent
 * collections. A register call leaves a pending schema that the next commit files under that
 * record's monitor point.
 */
package cn.taldetia.partner;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;

import cn.taldetia.partner.host.PlayInfoServer;

import com.youku.playerservice.BasePlayerImpl;
import com.youku.playerservice.DefaultDataSourceProcessor;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.SimplePlayerAllEventListener;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayerTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The caller's part of the bundled Youku player service (README, "Youku player service"): starts the
 * local play-info server with the run's data, sets up the statistics sink (UtProxy.init) and a
 * PlayerTrack, creates a player on a TextureView, plays a video id from request to completion (or
 * failure) and prints the play events, the playlist the native player got and the statistics records
 * (and each monitor point's registration).
 * Options, as system properties: vid (default the sample's), playinfo = the server's data file
 * (default src/test/resources/youku/playinfo.json), fail = an HTTP status the server answers with,
 * seek = a position (ms) to seek to at the first position update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoukuPlayerExample
{
    /**
     * Default video id, used when the vid property is absent and by the tests.
     */
    public static final String SAMPLE_VID = "XMTIzNDU2Nzg5MA==";

    /**
     * Every play event as printed text, in arrival order. The listener writes it and polling
     * conditions read it, hence the copy-on-write list.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each committed record's dimensions. Index i here matches index i in measures, because commit
     * adds to both while holding the sink's lock.
     */
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    /** Each record's measures, in the records' order. */
    public final List<Map<String, Double>> measures = new CopyOnWriteArrayList<>();
    /** Each monitor point's registered [dimensions, measures]: a point registers just before its first record. */
    public final Map<String, List<Set<String>>> registered = new ConcurrentHashMap<>();
    /**
     * Schema from the last register call, waiting for the next commit. register and commit are
     * both synchronized on the sink, so they never interleave on it.
     */
    private List<Set<String>> registering;
    public PlayInfoServer server;
    public Activity activity;
    public BasePlayerImpl player;
    public PlayerTrack track;

    @Test
    public void play() throws Exception
    {
        // Called before the try, so a server that fails to start leaves nothing to stop. Every
        // later step is inside the try, so the server is stopped even when playback throws.
        start(System.getProperty("playinfo", "src/test/resources/youku/playinfo.json"));
        try
        {
            // With fail set, the server answers with that status, and the run is expected to end
            // in onGetVideoInfoFailed instead of completion.
            if (System.getProperty("fail") != null)
            {
                server.failWith(Integer.parseInt(System.getProperty("fail")));
            }
            player.playVideo(new PlayVideoInfo().setVideoId(System.getProperty("vid", SAMPLE_VID)));
            String seek = System.getProperty("seek");
            // Without a seek property, runUntil is never called. Otherwise the seek waits for the
            // first position update and is skipped if none comes within 10 s.
            if (seek != null && runUntil(() -> events.stream().anyMatch(e -> e.startsWith("onCurrentPositionUpdate")), 10000))
            {
                player.seekTo(Integer.parseInt(seek));
            }
            // Stops on completion or on a play-info failure, whichever comes first. The result is
            // ignored, so a 15 s timeout just falls through to cleanup.
            runUntil(() -> events.contains("onCompletion") || events.stream().anyMatch(e -> e.startsWith("onGetVideoInfoFailed")), 15000);
            // Only when a current bit stream exists, so a run with no chosen stream prints no
            // playlist.
            if (player.getVideoInfo().getCurrentBitStream() != null)
            {
                // Newlines become " | " so the whole playlist prints on one line.
                System.out.println("playlist: " + new DefaultDataSourceProcessor().getPlaylist(player.getVideoInfo()).replace("\n", " | "));
            }
            player.release();
            player.destroy();
            // Waits up to 5 s for the track's thread to end, so records it commits late are
            // printed before the server stops.
            runUntil(() -> !track.trackThread.isAlive(), 5000);
        }
        finally
        {
            server.stop();
        }
    }

    /** The caller's setup: server, statistics sink, player on a TextureView, and its statistics track. */
    public void start(String playInfo) throws Exception
    {
        server = PlayInfoServer.fromFile(Paths.get(playInfo));
        System.out.println("play-info server: " + server.host());
        // The sink the statistics code calls. Records and schemas are kept for the tests and
        // printed as well.
        UtProxy.getInstance().init("01010101", "partner", "1.0", null, null, new UtProxy.UtEventSender()
        {
            @Override
            public synchronized void commit(Map<String, String> props, Map<String, Double> measured)
            {
                // A point registers just before its first record, so the pending schema belongs to
                // this commit's monitor point. Clearing it keeps later commits of the same point
                // from overwriting it.
                if (registering != null)
                {
                    registered.put(props.get("monitor_point"), registering);
                    registering = null;
                }
                records.add(props);
                measures.add(measured);
                System.out.println("stats <- " + props.get("monitor_point") + " " + props + " " + measured);
            }

            @Override
            public synchronized void register(Set<String> dimensions, Set<String> measured)
            {
                // Index 0 holds the dimensions and index 1 the measures; the tests read index 1.
                registering = Arrays.asList(dimensions, measured);
                System.out.println("stats <- register dimensions " + dimensions + " measures " + measured);
            }

            @Override
            public void sendEvent(Map<String, String> props)
            {
                System.out.println("stats <- event " + props);
            }
        });
        // A set-up Robolectric activity gives the player a context and a window for the view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ups host sends the player's play-info requests to the local server.
        PlayerConfig config = new PlayerConfig().setUpsHost(server.host()).setClientId("partner-example").setSessionKey("01010101");
        player = new BasePlayerImpl(activity, config);
        TextureView view = new TextureView(activity);
        activity.setContentView(view);
        player.setTextureView(view);
        // Added before any play, so no event is missed.
        player.addPlayEventListener(new Printer());
        track = new PlayerTrack(activity, player);
    }

    /** Runs the main looper (where the player's callbacks land) until the condition holds or the time is up. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException
    {
        // The condition is checked before each pass, so one that already holds returns true at
        // once. The deadline is checked only after a failed check, so a condition met at the
        // deadline still counts. Each pass runs the queued callbacks, then sleeps 20 ms so other
        // threads can move; a 10000 ms timeout allows roughly 500 passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs callbacks still queued when the condition turned true, so the caller sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Stores the event for the polling conditions and prints it.
     */
    private void event(String event)
    {
        events.add(event);
        System.out.println("player -> " + event);
    }

    /** The caller's listener: prints each play event it gets. */
    class Printer extends SimplePlayerAllEventListener
    {
        @Override public void onNewRequest() { event("onNewRequest"); }
        @Override public void onGetVideoInfoSuccess(SdkVideoInfo info) { event("onGetVideoInfoSuccess " + info.getVid() + " quality " + info.getCurrentQuality()); }
        @Override public void onGetVideoInfoFailed(VideoRequestError error) { event("onGetVideoInfoFailed " + error.getErrorCode()); }
        @Override public void onPreparing() { event("onPreparing"); }
        @Override public void onPrepared(MediaPlayer mp) { event("onPrepared"); }
        @Override public void onRealVideoStart() { event("onRealVideoStart"); }
        @Override public void onStart() { event("onStart"); }
        @Override public void onPause() { event("onPause"); }
        @Override public void onSeeking() { event("onSeeking"); }
        @Override public void onSeekComplete(MediaPlayer mp) { event("onSeekComplete"); }
        @Override public void onCurrentPositionUpdate(int position, int duration) { event("onCurrentPositionUpdate " + position + "/" + duration); }
        @Override public void onRealVideoCompletion() { event("onRealVideoCompletion"); }
        @Override public void onCompletion(MediaPlayer mp) { event("onCompletion"); }
        @Override public boolean onError(MediaPlayer mp, int what, int extra) { event("onError " + what + " " + extra); return true; }
        @Override public void onStop() { event("onStop"); }
        @Override public void onDestroy() { event("onDestroy"); }
    }
}
