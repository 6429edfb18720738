/*
 * Robolectric tests that call several framework parts through their public methods, with native
 * graphics so bitmaps really render. setUp prepares the Quinoxless framework before each test so
 * service lookups find the launcher's context. Callbacks from the live push view and from marker
 * renders are recorded as strings in heard. Each test checks heard as an ordered list, clearing it
 * or slicing it between cases.
 */
package com.alipay.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.view.BeeLivePushView;
import com.alipay.mobile.beehive.util.SimpleToast;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.embedview.markerstyle.MarkerLabel;
import com.alipay.mobile.embedview.markerstyle.MarkerStyle1;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobilelbs.biz.util.SecureLBSSpInner;
import com.alipay.phone.scancode.bitmap.BitmapUtil;
import com.alipay.streammedia.mmengine.audio.AudioRecoderParams;
import com.alipay.streammedia.mmengine.audio.Mp3EncoderBak;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The live push view, marker bitmaps, location store, scan and beehive helpers, and the MP3 encoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlipayPartsTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An instance field, so every test method starts with an empty list. Entries look like "status
     * 1101", "net 0" or "error -1000".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp()
    {
        QuinoxlessFramework.setup(app, null);
    }

    @Test
    public void livePushGoesThroughItsStatesAndRefusesABadUrlOrADeniedCamera()
    {
        // Both permissions are granted first so the first view gets past its permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BeeLivePushView view = push("rtmp://127.0.0.1/live/a");
        view.start();
        view.pause();
        view.stop();
        // Net events are filtered out by withoutNet, so only the order of status codes across
        // config, start, pause and stop is compared.
        assertEquals(List.of("status 1101", "status 1102", "status 1002", "status 1003", "status 1004", "status 1005"),
                withoutNet(heard));

        heard.clear();
        // An http url is refused as soon as the config is set: one error, then status 1005, with
        // no start call.
        push("http://127.0.0.1/live/a");
        assertEquals(List.of("error -1000", "status 1005"), heard);

        heard.clear();
        // With no config at all, the refusal comes from start instead and yields the same two
        // entries.
        push(null).start();
        assertEquals(List.of("error -1000", "status 1005"), heard);

        heard.clear();
        // Only the camera is denied while record audio stays granted, and the view reports -1300
        // alone with no closing status.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        push("rtmp://127.0.0.1/live/a");
        assertEquals(List.of("error -1300"), heard);
    }

    @Test
    public void markersMeasureFromTheirOptionsAndCallBackOncePerRender() throws Exception
    {
        MarkerLabel label = new MarkerLabel(null, app, null);
        label.applyOptions(JSON.parseObject("{\"content\":\"Hi\",\"padding\":10,\"fontSize\":14}"));
        label.measure();
        // The callback records the rendered bitmap's size, which must equal the size measure()
        // computed.
        label.render((bitmap, code) -> heard.add("label " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        assertEquals(List.of("label " + label.width + "x" + label.height), heard);
        // With padding 10 the width must exceed 20, and the height must exceed the font size plus
        // the tail height.
        assertTrue(label.width > 2 * label.padding && label.height > label.fontSize + label.tailHeight);

        MarkerStyle1 plain = new MarkerStyle1(null, app);
        plain.applyOptions(JSON.parseObject("{\"text1\":\"no icons\"}"));
        plain.measure();
        // heard already holds the label entry at index 0, which is why the next check reads from
        // index 1.
        plain.render((bitmap, code) -> heard.add("plain"));
        File icon = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(icon))
        {
            // A real 8x8 PNG in a temp file gives the icon options an image that decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MarkerStyle1 icons = new MarkerStyle1(null, app);
        icons.applyOptions(JSON.parseObject("{\"text1\":\"two\",\"icon1\":\"" + icon + "\",\"icon2\":\"" + icon + "\"}"));
        icons.measure();
        icons.render((bitmap, code) -> heard.add("icons"));
        // Two renders must give two callbacks: one per render, whether or not the icons were
        // loaded before.
        icons.render((bitmap, code) -> heard.add("icons"));
        assertEquals(List.of("plain", "icons", "icons"), heard.subList(1, heard.size()));

        File corrupt = File.createTempFile("corrupt", ".png");
        Files.write(corrupt.toPath(), new byte[]{1, 2, 3});
        // One path does not exist and one file is three bytes that are no PNG. Each marker must
        // still render without its icon and call back once.
        for (String url : new String[]{icon + ".missing", corrupt.getPath()})
        {
            MarkerStyle1 failed = new MarkerStyle1(null, app);
            failed.applyOptions(JSON.parseObject("{\"text1\":\"no icon\",\"icon1\":\"" + url + "\"}"));
            failed.measure();
            failed.render((bitmap, code) -> heard.add("without " + url));
        }
        // Entries from index 4 on follow the label, the plain marker and the two icon renders.
        assertEquals(List.of("without " + icon + ".missing", "without " + corrupt), heard.subList(4, heard.size()));
    }

    @Test
    public void theLastLocationIsReadBackAndMovedToTheEncryptedStore()
    {
        LBSLocation location = new LBSLocation();
        location.setLatitude(30.25);
        location.setLongitude(120.5);
        location.setAccuracy(8f);
        new SecureLBSSpInner(app).saveLocationToSharedPreferences(location, false, "test");
        // The plain store gives back the latitude as the readable string "30.25" before encryption
        // is turned on.
        assertEquals("30.25", new SecureLBSSpInner(app).getLocationSpModel().latitude);

        // After encryption is enabled, reading must still return the earlier values. Meanwhile the
        // stored latitude must no longer be plain text, the push preferences must be empty, and no
        // log line for the tag may show the latitude.
        SecureLBSSpInner.enableEncrypt(app);
        LBSLocation back = new SecureLBSSpInner(app).getLocationFromMultiSp();
        assertEquals(30.25, back.getLatitude(), 0);
        assertEquals(120.5, back.getLongitude(), 0);
        assertEquals(8f, back.getAccuracy(), 0);
        assertNotEquals("30.25", SecureLBSSpInner.getSp(app).getString("lastKnowLocationLatitude", null));
        assertTrue(app.getSharedPreferences(SecureLBSSpInner.LBS_PUSH_SHAREPREFERENCE, 0).getAll().isEmpty());
        assertTrue(ShadowLog.getLogsForTag(SecureLBSSpInner.TAG).stream().noneMatch(log -> log.msg.contains("30.25")));
    }

    @Test
    public void helpersDecodeAUriFindServicesReadJsonAndToast()
    {
        Uri uri = Uri.parse("content://test/picture.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The resolver shadow serves the PNG bytes for this uri only. The missing uri has no
        // stream, so uriToBitmap must return null.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        assertEquals(6, BitmapUtil.uriToBitmap(app, uri).getWidth());
        assertNull(BitmapUtil.uriToBitmap(app, Uri.parse("content://test/missing.png")));

        Service service = new Service();
        // Registered under its class name, so MicroServiceUtil.getService(Service.class) can hand
        // back this very instance.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(Service.class.getName(), service);
        assertSame(service, MicroServiceUtil.getService(Service.class));
        // The stored value is the string "3", so getInt must convert it rather than fall back to
        // -1.
        assertEquals(3, JSONUtils.getInt(JSON.parseObject("{\"n\":\"3\"}"), "n", -1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SimpleToast.showToastWithSuper(activity, "shown", 0));
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3EncoderEncodesOnlyTheSamplesItIsGiven() throws Exception
    {
        Mp3EncoderBak.loadLibrariesOnce(null);
        Mp3EncoderBak encoder = new Mp3EncoderBak();
        encoder.audioEncoderInitMp3(new AudioRecoderParams(44100, 2, 2, 128, 5));
        // Holds 3*44100 shorts of a 440 Hz sine with amplitude 6000. i/2 gives each consecutive
        // pair the same value, as interleaved two-channel frames, so the array is 66150 frames.
        short[] pcm = new short[3 * 44100];
        for (int i = 0; i < pcm.length; i++)
        {
            pcm[i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100));
        }
        byte[] buffer = new byte[400_000];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // Only 2*44100 samples are passed: 44100 two-short frames, one second. The encoder returns
        // the number of bytes it wrote into buffer, and the flush adds the tail.
        mp3.write(buffer, 0, encoder.audioEncoder4Mp3(pcm, 2 * 44100, buffer));
        mp3.write(buffer, 0, encoder.audioMp3Flush(buffer));
        encoder.audioEncoderDestory();
        File file = File.createTempFile("tone", ".mp3");
        File wav = File.createTempFile("tone", ".wav");
        Files.write(file.toPath(), mp3.toByteArray());
        new de.sciss.jump3r.Main().run(new String[]{"--silent", "--decode", file.getAbsolutePath(), wav.getAbsolutePath()});
        // Subtracts the 44-byte WAV header and divides by 4 bytes per frame (two 16-bit channels).
        long frames = (wav.length() - 44) / 4;
        // The decoded length must be at least one second and under one second plus two 1152-sample
        // MP3 frames of padding. That is far below the 66150 frames the whole array would give.
        assertTrue("decoded " + frames, frames >= 44100 && frames < 44100 + 2 * 1152);
    }

    /**
     * An empty public static subclass whose only use is as a distinct service type to register and
     * look up.
     */
    public static class Service extends ExternalService
    {
    }

    private BeeLivePushView push(String url)
    {
        // Each view gets its own activity, created and set up so the view has a live context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeeLivePushView view = new BeeLivePushView(activity);
        view.setLiveListener(new ILiveListener()
        {
            @Override public void onStatus(int status) { heard.add("status " + status); }
            @Override public void onNetStatus(int status) { heard.add("net " + status); }
            @Override public void onError(int code, String message) { heard.add("error " + code); }
        });
        // A null url skips setLiveConfig entirely, so the view has no config at all rather than
        // one with a null pushUrl.
        if (url != null)
        {
            LivePushConfig config = new LivePushConfig();
            config.pushUrl = url;
            view.setLiveConfig(config);
        }
        // Idling runs callbacks the view posted to the main looper, so they are in heard before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static List<String> withoutNet(List<String> heard)
    {
        // Works on a copy, so heard itself keeps its net entries.
        List<String> statuses = new ArrayList<>(heard);
        statuses.removeIf(s -> s.startsWith("net "));
        return statuses;
    }
}
