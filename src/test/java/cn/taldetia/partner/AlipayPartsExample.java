/*
 * Runs the bundled pieces one after another in a single Robolectric test under native graphics,
 * printing what each one returns instead of asserting on it. All steps share the out folder, the
 * framework setup, the granted camera and audio permissions and one started Activity. The red
 * 20x20 dot made for the marker icon is reused later as the PNG behind the content URI. The run
 * writes two marker PNGs, the icon, tone.mp3 and its decoded tone.wav.
 */
package cn.taldetia.partner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.view.BeeLivePushView;
import com.alipay.mobile.beehive.util.SimpleToast;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.embedview.markerstyle.MarkerLabel;
import com.alipay.mobile.embedview.markerstyle.MarkerStyle1;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.framework.service.CommonService;
import com.alipay.mobilelbs.biz.util.SecureLBSSpInner;
import com.alipay.phone.scancode.bitmap.BitmapUtil;
import com.alipay.phone.scancode.device.DeviceCompat;
import com.alipay.streammedia.mmengine.audio.AudioRecoderParams;
import com.alipay.streammedia.mmengine.audio.Mp3EncoderBak;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the bundled live push view, marker bitmaps, location store, scan helpers, small beehive
 * helpers and MP3 encoder (README): each is called as its caller would, on input this run makes, and
 * what comes back is printed. Options: out=FOLDER for the marker PNG and the MP3 (default: a temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlipayPartsExample
{
    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        QuinoxlessFramework.setup(app, null);
        // out comes from the system property when it is set; otherwise a fresh temp folder is
        // created. mkdirs covers a property that names a folder which does not exist yet.
        File out = System.getProperty("out") != null ? new File(System.getProperty("out")) : Files.createTempDirectory("parts").toFile();
        out.mkdirs();
        // Both permissions are granted before any view is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An rtmp URL and an http URL go through the same call sequence, so the printed listener
        // lines can be compared for each one.
        for (String url : new String[]{"rtmp://127.0.0.1/live/example", "http://127.0.0.1/live/example"})
        {
            System.out.println("live push to " + url);
            BeeLivePushView view = new BeeLivePushView(activity);
            view.setLiveListener(new ILiveListener()
            {
                @Override public void onStatus(int status) { System.out.println("  onStatus " + status); }
                @Override public void onNetStatus(int status) { System.out.println("  onNetStatus " + status); }
                @Override public void onError(int code, String message) { System.out.println("  onError " + code + " " + message); }
            });
            LivePushConfig config = new LivePushConfig();
            config.pushUrl = url;
            config.resolution = "HD";
            view.setLiveConfig(config);
            // idle drains the main looper, so any work queued up to this point runs before start.
            idle();
            // Each control call is made in turn, isPushing is printed, and then stop and release
            // end this view before the next URL gets a new one.
            view.start();
            view.pause();
            view.resume();
            view.switchCamera();
            view.toggleTorch();
            System.out.println("  pushing: " + view.isPushing());
            view.stop();
            view.release();
        }

        MarkerLabel label = new MarkerLabel(null, app, null);
        label.applyOptions(JSON.parseObject("{\"content\":\"Partner\",\"color\":\"#FFFFFFFF\",\"bgColor\":\"#3366CCFF\",\"fontSize\":16,\"borderRadius\":8,\"padding\":6}"));
        label.measure();
        // render answers through a callback with a bitmap and a code; save writes that bitmap as a
        // PNG and prints its size.
        label.render((bitmap, code) -> save("marker label", bitmap, new File(out, "marker-label.png")));
        File icon = new File(out, "icon.png");
        // A 20x20 opaque red bitmap, saved as icon.png here and later compressed again for the
        // content URI.
        Bitmap dot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        try (FileOutputStream stream = new FileOutputStream(icon))
        {
            dot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        MarkerStyle1 style = new MarkerStyle1(null, app);
        style.applyOptions(JSON.parseObject("{\"icon1\":\"" + icon.getAbsolutePath() + "\",\"text1\":\"3 km\",\"icon2\":\"file://" + icon.getAbsolutePath() + "\"}"));
        style.measure();
        style.render((bitmap, code) -> save("marker style 1", bitmap, new File(out, "marker-style1.png")));

        LBSLocation location = new LBSLocation();
        location.setLatitude(30.2741);
        location.setLongitude(120.1551);
        location.setAccuracy(12.5f);
        location.setLocalTime(1_700_000_000_000L);
        // The location is saved before enableEncrypt, so reading it back afterwards shows whether
        // a value written before the switch can still be read; the raw stored latitude string is
        // printed alongside.
        new SecureLBSSpInner(app).saveLocationToSharedPreferences(location, true, "example");
        SecureLBSSpInner.enableEncrypt(app);
        LBSLocation back = new SecureLBSSpInner(app).getLocationFromMultiSp();
        System.out.println("location read back after enableEncrypt: " + back.getLatitude() + "," + back.getLongitude() + " ±" + back.getAccuracy()
                + "; stored as " + SecureLBSSpInner.getSp(app).getString("lastKnowLocationLatitude", null));

        Uri uri = Uri.parse("content://example/picture.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow content resolver serves the dot's PNG bytes for this URI, so uriToBitmap
        // should print 20x20.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        Bitmap decoded = BitmapUtil.uriToBitmap(app, uri);
        System.out.println("uriToBitmap: " + decoded.getWidth() + "x" + decoded.getHeight());
        DeviceCompat device = new DeviceCompat();
        System.out.println("DeviceCompat supported=" + device.isSupported() + " allowed=" + device.isAllowed());
        SimpleToast.showToastWithSuper(activity, "hello", 0);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Registered under its class name so that MicroServiceUtil.getService can find it by
        // class.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(ExampleService.class.getName(), new ExampleService());
        System.out.println("MicroServiceUtil.getService: " + MicroServiceUtil.getService(ExampleService.class));
        // The stored value is the string 7 and the default is -1, so the print shows whether
        // getInt converts a string value.
        System.out.println("JSONUtils.getInt: " + JSONUtils.getInt(JSON.parseObject("{\"a\":\"7\"}"), "a", -1));
        LogUtils.logInfo("Example", "logged");

        // The libraries are loaded once before the encoder is created.
        Mp3EncoderBak.loadLibrariesOnce(null);
        Mp3EncoderBak encoder = new Mp3EncoderBak();
        encoder.audioEncoderInitMp3(new AudioRecoderParams(44100, 2, 1, 128, 5));
        short[] pcm = new short[44100];
        for (int i = 0; i < pcm.length; i++)
        {
            // 44100 samples of a sine that completes 440 cycles across the whole buffer, with a
            // peak of 8000, well inside the short range.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        // Sized at 1.25 * 44100 + 7200 = 62325 bytes; this buffer receives both the encode output
        // and the flush output.
        byte[] buffer = new byte[(int) (1.25 * pcm.length) + 7200];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // The encode call and the flush each return how many bytes they filled, and only that many
        // are copied out, so the buffer can be reused for the flush.
        mp3.write(buffer, 0, encoder.audioEncoder4Mp3(pcm, pcm.length, buffer));
        mp3.write(buffer, 0, encoder.audioMp3Flush(buffer));
        encoder.audioEncoderDestory();
        File mp3File = new File(out, "tone.mp3");
        Files.write(mp3File.toPath(), mp3.toByteArray());
        File wav = new File(out, "tone.wav");
        // jump3r decodes the MP3 to WAV. The printed count (length - 44) / 2 treats the file as a
        // 44-byte header followed by 2-byte samples, so an 88244-byte file prints 44100.
        new de.sciss.jump3r.Main().run(new String[]{"--decode", mp3File.getAbsolutePath(), wav.getAbsolutePath()});
        System.out.println("MP3 " + mp3.size() + " bytes (" + mp3File + "), decoded: " + (wav.length() - 44) / 2 + " samples");
    }

    public static class ExampleService extends CommonService
    {
    }

    /**
     * Any write failure is rethrown as an IllegalStateException, which ends the run from inside
     * the render callback.
     */
    private static void save(String what, Bitmap bitmap, File file)
    {
        try (FileOutputStream stream = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        System.out.println(what + ": " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + file);
    }

    private static void idle()
    {
        // Runs everything currently queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
