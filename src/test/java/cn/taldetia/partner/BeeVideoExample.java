/*
 * Runs as one JUnit test that prints a narrated trace instead of asserting: VideoHost fakes the
 * device's network, media files and clock, and each VideoHost.advance moves that clock so the
 * players' posted work runs. Three player views are put in turn on one activity, each replacing
 * the last as its content view; listener callbacks, bus events and a snapshot of the controls
 * after each step go to standard output. The helpers look plugins up by tag through pluginManager,
 * collect their visible text recursively and click the first view that has a click listener. The
 * screenshot and detect system properties switch on the optional output and config.
 */
package cn.taldetia.partner;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.beehive.contentsec.ContentSecCenter;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.operplugins.ContentSecurityPlugin;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;

import android.view.TextureView;

import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.youku.playerservice.PlayerConfig;

import cn.taldetia.partner.host.PlayInfoServer;
import cn.taldetia.partner.host.VideoHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of the bundled video player view (README): a page puts a BeeVideoPlayerView on screen, plays a
 * video through its controller to the end (cover, play button, buffering), listens on its event bus, taps
 * it, plays a video the device cannot open (error hint), taps the hint to replay, and closes the player;
 * then plays a Youku video id through the Youku-backed controller (local play-info server), whose info
 * reaches the watermark over the event bus.
 * Options: screenshot=FILE.png (the view while playing); detect=JSON, the content-security config
 * (BeeHive_VideoPornDetectConfig, e.g. {"enable_native":true}); the first video's detection runs are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeeVideoExample
{
    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        VideoHost.setup(app);
        VideoHost.network(app, true);
        // Set before any view exists, so every player below is built with this config in place.
        if (System.getProperty("detect") != null)
        {
            VideoHost.config("BeeHive_VideoPornDetectConfig", System.getProperty("detect"));
        }
        // A fresh temporary directory holds the clip, its cover and the broken file, so runs never
        // share files.
        File dir = Files.createTempDirectory("video").toFile();
        File clip = VideoHost.video(dir, "clip.mp4", 3000, 1000, 400);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BeeVideoPlayerView view = new BeeVideoPlayerView(activity);
        // Width -1 is MATCH_PARENT; the height is 200 dp turned into pixels.
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, dp(activity, 200)));
        view.setBeeVideoPlayerListener(new Listener());
        // An empty type list receives every event; the message and its data are printed only when
        // a message is set.
        view.getEventBus().register(Collections.emptyList(), event -> {
            print("bus (all) <- " + event.type + (event.message != null ? " " + event.message + "=" + event.data : ""));
            return false;
        });
        // Registered for screen_mode_changed alone; the switchFullScreen pair below is what sets
        // it off.
        view.getEventBus().register(Collections.singletonList("beebus://ui/screen_mode_changed"), event -> {
            print("bus (screen_mode_changed) <- full screen " + view.isFullScreen());
            return false;
        });

        VideoConfig video = new VideoConfig();
        video.businessId = "example";
        video.videoId = clip.getPath();
        UIConfig ui = new UIConfig();
        // The generated cover is shown as the placeholder until playback starts.
        ui.placeHolderId = VideoHost.cover(dir).getPath();
        ui.needCloseBtn = true;
        ui.showCloseBtnWhenStarted = true;
        view.setPlayerConfig(video, ui);
        // Gives the cover time to load before the first snapshot.
        VideoHost.advance(200);
        controls(view);

        print("tap the center play button");
        click(view, "center_play_btn");
        VideoHost.advance(1200);
        controls(view);
        // Taken only when asked for, 1200 ms after the play tap, so the picture shows the video
        // playing.
        if (System.getProperty("screenshot") != null)
        {
            screenshot(view, System.getProperty("screenshot"));
        }
        print("tap the video");
        tap(view);
        view.switchFullScreen(true);
        view.switchFullScreen(false);
        VideoHost.advance(3000);
        controls(view);
        // Reaches into the content-security plugin to read how many detection runs the first video
        // made.
        print("  content security: " + ((ContentSecCenter) ((ContentSecurityPlugin) view.pluginManager.getPlugin("content_security")).contentSecCenter).taskRuns
                + " detection runs");

        print("play a video the device cannot open");
        File broken = new File(dir, "broken.mp4");
        // Sixteen zero bytes make a file the player cannot open, which brings up the error hint.
        Files.write(broken.toPath(), new byte[16]);
        BeeVideoPlayerView second = new BeeVideoPlayerView(activity);
        activity.setContentView(second, new ViewGroup.LayoutParams(-1, dp(activity, 200)));
        second.setBeeVideoPlayerListener(new Listener());
        VideoConfig brokenVideo = new VideoConfig();
        brokenVideo.businessId = "example";
        brokenVideo.videoId = broken.getPath();
        UIConfig plain = new UIConfig();
        plain.needCloseBtn = true;
        second.setPlayerConfig(brokenVideo, plain);
        second.play();
        VideoHost.advance(200);
        controls(second);
        print("the device can open it now; tap the error hint");
        // Registering the path as playable afterwards lets the retry started from the error hint
        // succeed.
        VideoHost.known(broken.getPath(), 1000, 0, 0);
        click(second, "error_hint");
        VideoHost.advance(600);
        controls(second);
        print("tap close");
        // The plain UIConfig does not ask for the close button once started, so it is forced
        // visible before it is clicked; the Listener agrees to the stop.
        second.showOrHideView("close_btn", true, false, false);
        click(second, "close_btn");
        VideoHost.advance(100);
        controls(second);

        print("play a Youku video id through the Youku-backed controller (local play-info server)");
        // The play-info server is stopped in the finally block even if playback throws.
        PlayInfoServer server = PlayInfoServer.fromFile(Paths.get("src/test/resources/youku/playinfo.json"));
        try
        {
            BeeVideoPlayerView third = new BeeVideoPlayerView(activity);
            activity.setContentView(third, new ViewGroup.LayoutParams(-1, dp(activity, 200)));
            // The TextureView put into the play container is the surface the Youku-backed
            // controller renders to; the controller is then wired as the view's own would be, with
            // report event, state listener and bus, and set as the view's controller before the
            // config arrives.
            TextureView texture = new TextureView(activity);
            ((ViewGroup) third.findViewById(com.alipay.mobile.beevideo.R.id.fl_play_view_container)).addView(texture);
            YoukuVideoPlayController youku = new YoukuVideoPlayController(texture,
                    new PlayerConfig().setUpsHost(server.host()).setClientId("partner-example").setSessionKey("01010101"));
            youku.setReportEvent(third.reportEvent);
            youku.setStateInfoListener(third.new PlayerStateListener());
            youku.setEventBus(third.getEventBus());
            third.mVideoController = youku;
            third.setBeeVideoPlayerListener(new Listener());
            // Of all bus traffic, only playerinfo events are printed.
            third.getEventBus().register(Collections.emptyList(), event -> {
                if (event.type.startsWith("beebus://playerinfo/"))
                {
                    print("bus (all) <- " + event.type);
                }
                return false;
            });
            VideoConfig vid = new VideoConfig();
            vid.businessId = "example";
            vid.videoId = YoukuPlayerExample.SAMPLE_VID;
            UIConfig youkuUi = new UIConfig();
            youkuUi.needYoukuWaterMark = true;
            youkuUi.needBottomToolbar = false;
            third.setPlayerConfig(vid, youkuUi);
            third.play();
            // Advances in 20 ms steps, at most 200 of them, about 4 s, until 1000 ms have played,
            // and then reads the watermark text.
            for (int i = 0; i < 200 && third.getCurrentPosition() < 1000; i++)
            {
                VideoHost.advance(20);
            }
            print("  watermark: " + text(third.pluginManager.getPlugin("water_mark_yk")));
            third.stop();
            third.release();
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Converts dp to pixels at the activity's density; at density 2.0, 200 dp rounds to 400 px.
     */
    private static int dp(Activity activity, int dp)
    {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private static void print(String line)
    {
        System.out.println(line);
    }

    /** The plugins that show, and the text they show. */
    private static void controls(BeeVideoPlayerView view)
    {
        // A fixed list of tags: only these plugins are checked and reported.
        List<String> showing = new ArrayList<>();
        for (String tag : new String[]{"place_holder", "std_tool_bar", "center_play_btn", "buffering_hint", "error_hint", "close_btn", "content_security"})
        {
            if (view.isControlShowing(tag))
            {
                showing.add(tag + text(view.pluginManager.getPlugin(tag)));
            }
        }
        print("  showing: " + showing + "; playing=" + view.isPlaying() + " position=" + view.getCurrentPosition() + "/" + view.getDuration());
    }

    /**
     * A TextView gives its text in quotes, a ViewGroup joins the text of its visible children
     * depth first, and any other view adds nothing.
     */
    private static String text(View view)
    {
        if (view instanceof android.widget.TextView)
        {
            return " \"" + ((android.widget.TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup)
        {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE)
                {
                    s.append(text(child));
                }
            }
            return s.toString();
        }
        return "";
    }

    /** Clicks the first clickable view in the plugin (or the plugin itself). */
    private static void click(BeeVideoPlayerView view, String tag)
    {
        BaseUIPlugin plugin = view.pluginManager.getPlugin(tag);
        View target = clickable(plugin);
        (target != null ? target : plugin).performClick();
    }

    /**
     * Depth first, the view itself before its children; null when nothing in the tree has a click
     * listener, in which case click falls back to the plugin.
     */
    private static View clickable(View view)
    {
        if (view.hasOnClickListeners())
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the video, as the touch screen delivers it. */
    private static void tap(BeeVideoPlayerView view)
    {
        // Touches go to the first child of the play container; the down and the up 50 ms apart at
        // (100, 80) make a tap.
        View target = view.findViewById(com.alipay.mobile.beevideo.R.id.fl_play_view_container);
        View playView = ((ViewGroup) target).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        playView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
        playView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 80, 0));
    }

    private static void screenshot(View view, String file) throws Exception
    {
        // At least 1×1, because Bitmap.createBitmap rejects a zero width or height, as a view not
        // yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screenshot: " + file);
    }

    /**
     * Prints every callback; onStopClicked returns true, which lets the close button go on to stop
     * the player.
     */
    private static final class Listener implements BeeVideoPlayerListener
    {
        @Override public void playerStateChanged(int newState, int oldState) { print("player -> state " + oldState + " to " + newState); }
        @Override public void onProgressUpdate(long position, long playedTime, long duration) { print("player -> progress " + position + "/" + duration); }
        @Override public void onViewClicked(Point viewPoint, Point videoPoint) { print("player -> clicked at " + viewPoint.x + "," + viewPoint.y); }
        @Override public void onFirstFrameRendered() { print("player -> first frame"); }
        @Override public void playerToolbarAction(String action, boolean value) { print("player -> toolbar " + action + " " + value); }
        @Override public void playerBuffering() { print("player -> buffering"); }
        @Override public void playerBufferingEnd() { print("player -> buffering end"); }
        @Override public void playerPlayCompletion() { print("player -> completion"); }
        @Override public void playerError(int code, String msg, Bundle extras) { print("player -> error " + code + " " + msg); }
        @Override public void onPlayerInfo(int what, String extra, Bundle bundle) { print("player -> info " + what); }
        @Override public void playerPaused() { print("player -> paused"); }
        @Override public void playerPlaying() { print("player -> playing"); }
        @Override public void playerPrepared(Bundle bundle) { print("player -> prepared, duration " + bundle.getLong("duration")); }
        @Override public void playerSeekComplete(boolean success) { print("player -> seek complete"); }
        @Override public void playerSeeking() { print("player -> seeking"); }
        @Override public void playerStopped() { print("player -> stopped"); }
        @Override public void onVideoSizeChanged(int width, int height, Bundle bundle) { print("player -> size " + width + "x" + height); }
        @Override public boolean onStopClicked() { print("player -> close clicked: stop"); return true; }
    }
}
