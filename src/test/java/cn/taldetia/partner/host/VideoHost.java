/*
 * Static helpers that ready the mPaaS service context and drive Robolectric's shadows. setup must
 * run first, because config looks up the ConfigService it registers. video and known give
 * ShadowMediaPlayer a MediaInfo keyed by data source, which is what lets a MediaPlayer prepare and
 * play that path or url. network swaps the active connection and delivers the broadcast. advance
 * moves the main looper's clock in fixed steps.
 */
package cn.taldetia.partner.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the bundled video player: the framework's services as the mPaaS framework
 * registers them, video files the device's decoder knows (Robolectric's media player shadow is given
 * their duration and any stall), a cover image, the network the phone is on, and time passing.
 */
public final class VideoHost
{
    private VideoHost()
    {
    }

    public static void setup(Application app)
    {
        QuinoxlessFramework.setup(app, null);
        MicroApplicationContext services = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        // Each service is registered under its class name, the same key findServiceByInterface
        // uses in config.
        services.registerService(TaskScheduleService.class.getName(), new TaskScheduleService());
        // Images handled by this service live under the app cache's "images" folder.
        services.registerService(MultimediaImageService.class.getName(), new MultimediaImageService(new File(app.getCacheDir(), "images")));
        services.registerService(ConfigService.class.getName(), new ConfigService());
    }

    /** A value of the framework's config service, as the config server hands it to the app. */
    public static void config(String key, String value)
    {
        // Fails with a NullPointerException if setup has not registered the ConfigService first.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().<ConfigService>findServiceByInterface(ConfigService.class.getName())
                .putConfig(key, value);
    }

    /** A video file of durationMs that the decoder plays, stalling once at stallAtMs for stallMs (none when stallMs is 0). */
    public static File video(File dir, String name, int durationMs, int stallAtMs, int stallMs) throws Exception
    {
        File file = new File(dir, name);
        // The file is 64 KiB of zeros. Playback is driven by the MediaInfo registered for its
        // path, not by its bytes.
        Files.write(file.toPath(), new byte[64 * 1024]);
        known(file.getPath(), durationMs, stallAtMs, stallMs);
        return file;
    }

    /** The decoder knows the file or url (a file after it failed on it, a stream the network serves). */
    public static void known(String source, int durationMs, int stallAtMs, int stallMs)
    {
        // The second argument is the preparation delay, so preparing this source completes after
        // 100 ms of looper time.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        if (stallMs > 0)
        {
            // Adds one buffer underrun at stallAtMs lasting stallMs. With stallMs 0 the media
            // plays straight through and stallAtMs is ignored.
            info.scheduleBufferUnderrunAtOffset(stallAtMs, stallMs);
        }
        // The key is the DataSource built from the string, so a later setDataSource with the same
        // path or url matches this entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
    }

    public static File cover(File dir) throws Exception
    {
        File file = new File(dir, "cover.png");
        // A 64x36 single-colour bitmap, saved as PNG, is enough for code that loads and shows a
        // cover.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x33, 0x66, 0x99));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone moves to wifi or to 4G; the system broadcasts the change. */
    public static void network(Context context, boolean wifi)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi gets TYPE_WIFI with subtype 0 and mobile gets TYPE_MOBILE with the LTE subtype.
        // Both are connected and available.
        NetworkInfo info = wifi
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Setting the shadow only changes what getActiveNetworkInfo returns. The broadcast tells
        // registered receivers, and idling the main looper delivers it before this method returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** Time passes on the main thread in 100 ms steps, with a moment each step for background work (image decoding). */
    public static void advance(long ms) throws InterruptedException
    {
        // The loop takes ceil(ms/100) steps. advance(250) idles three times and moves 300 ms, not
        // 250; advance(0) moves no time at all.
        for (long t = 0; t < ms; t += 100)
        {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The 50 ms real sleep gives background threads time to post their results. The final idle
        // runs those posts without moving the clock further.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }
}
