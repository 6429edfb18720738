/*
 * Exercises the page tools one action at a time on the booted program. Covered are media picking
 * and the camera, screen and window settings, network and installed-app checks, HTTP requests and
 * audio against a local file server, saving to the media store, volume, the soft keyboard,
 * popWindow and the first-run guide. System properties listed in OPTIONS choose how the picker,
 * camera, permissions and guide behave. The PageTools.Speaker and PageTools.Screen shadows are
 * installed for every test. Native graphics makes Bitmap encode and decode real pixels, so crop
 * sizes can be measured. After each test the properties, PageTools' server and every static the
 * boot set up are cleared.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import app.cache.server.ServerConfig;
import app.util.ActivityStack;
import cn.taldetia.mpaas.ui.WebActivity;
import cn.taldetia.partner.host.PageTools;
import cn.taldetia.partner.ui.MainActivity;
import cn.taldetia.partner.ui.SplashActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

/** The page tools (find.*, volume, soft keyboard, popWindow, the first-run guide), each called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PageTools.Speaker.class, PageTools.Screen.class})
public class PageToolsTest
{
    // Every property a test may set. endProcess clears them all, so a setting never carries into
    // the next test, whichever ones this test used.
    private static final String[] OPTIONS = {"pick", "camera", "deny", "guide"};

    // A fresh folder per test for generated images, clips, tones and served files.
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Start program = new Start();
    private final List<String> toPage = new CopyOnWriteArrayList<>();
    private final Consumer<String> observer = toPage::add;

    @Before
    public void observe()
    {
        H5PageImpl.addWebObserver(observer);
    }

    // PageTools.tearDown also stops the server that serve() started, which
    // requestErrorsAnswerMinusOne relies on partway through.
    @After
    public void endProcess()
    {
        for (String option : OPTIONS)
        {
            System.clearProperty(option);
        }
        PageTools.tearDown();
        ActivityStack.activities.clear();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        GlobalContext.INSTANCE.stopKoin();
        Timber.uprootAll();
    }

    // Boots as a first start, agrees to privacy and returns the current activity as the main page.
    private MainActivity start() throws Exception
    {
        program.boot(true);
        program.answerPrivacy("agree");
        return (MainActivity) program.current.get();
    }

    /** The page's call; returns the last callback's response to it. */
    private JSONObject call(String action, String params) throws Exception
    {
        // Cleared first, so only messages caused by this call are seen. Unlike PageTest.call, a
        // reply counts only when its func is the action name. The last such callback is returned,
        // or null when the action sent none, which is how a refused camera shows.
        toPage.clear();
        program.call(JSON.parseObject("{\"action\":\"" + action + "\",\"params\":" + params + "}"));
        JSONObject reply = null;
        for (String message : toPage)
        {
            JSONObject m = JSON.parseObject(message);
            if (action.equals(m.getString("func")) && "callback".equals(m.getString("msgType")))
            {
                reply = m.getJSONObject("responseData");
            }
        }
        return reply;
    }

    // Writes a 40 × 20 PNG in one ARGB colour, so a crop to a square shows as a 20 × 20 result.
    private File image(String name, int color) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickImageCropsThePickedImageAndChooseVideoSendsALocalUrl() throws Exception
    {
        // The picker's answer is set before the boot. "0" makes the pick succeed, while "back" in
        // the next test makes it answer no success.
        System.setProperty("pick", "0");
        MainActivity main = start();
        // addMedia makes the image, then an empty clip, available to find.pickImage and
        // find.chooseVideo.
        PageTools.addMedia(main.getApplication(), image("a.png", 0xff336699));
        File clip = dir.newFile("b.mp4");
        PageTools.addMedia(main.getApplication(), clip);

        JSONObject image = call("find.pickImage", "{}");
        assertTrue(image.getBooleanValue("success"));
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(image.getJSONArray("tempFilePaths").getString(0)));
        // The 40 × 20 image comes back square at 20 × 20, the shorter side.
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        assertEquals(1, image.getJSONArray("apFilePaths").size());

        JSONObject video = call("find.chooseVideo", "{}");
        assertEquals(clip.getPath(), video.getJSONArray("tempFilePaths").getString(0));
        // The clip is not copied: tempFilePaths holds its own path, and its apFilePaths entry ends
        // in .video.
        assertTrue(video.getJSONArray("apFilePaths").getString(0), video.getJSONArray("apFilePaths").getString(0).endsWith(".video"));
    }

    @Test
    public void anEmptyPickAnswersNoSuccess() throws Exception
    {
        System.setProperty("pick", "back");
        start();
        assertFalse(call("find.pickImage", "{}").getBooleanValue("success"));
    }

    @Test
    public void takePhotoCropsTheCameraPhotoAndARefusedCameraOnlyTellsTheUser() throws Exception
    {
        System.setProperty("camera", "ok");
        start();
        JSONObject photo = call("find.takePhoto", "{}");
        assertTrue(photo.getBooleanValue("success"));
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(photo.getJSONArray("tempFilePaths").getString(0)));
        assertEquals(cropped.getWidth(), cropped.getHeight());

        // Both the program's deny property and Robolectric's permission state refuse the camera.
        // The call then sends no callback at all, and only a toast reaches the user.
        System.setProperty("deny", "android.permission.CAMERA");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        assertNull(call("find.takePhoto", "{}"));
        assertEquals("您已拒绝必要权限，将无法拍照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keepScreenOnWindowStyleAndSystemWebChangeTheScreen() throws Exception
    {
        MainActivity main = start();
        call("find.setKeepScreenOn", "{\"isOpen\":true}");
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("find.setKeepScreenOn", "{\"isOpen\":false}");
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // isDark sets the light-status-bar flag, which gives dark icons, and #336699 becomes the
        // opaque colour 0xff336699.
        call("find.setWindowStyle", "{\"isDark\":true,\"color\":\"#336699\"}");
        assertEquals(0xff336699, main.getWindow().getStatusBarColor());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Earlier started activities are dropped, so the next one read is the intent for the URL.
        // The action goes straight to the page's bridge, and the URL comes out as an ACTION_VIEW
        // intent.
        shadowOf(main).clearNextStartedActivities();
        main.h5Page.getBridge().sendToNative(new H5Event.Builder().action("find.openSystemWeb")
                .param(JSON.parseObject("{\"url\":\"http://127.0.0.1/a\"}")).build());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/a", web.getDataString());
    }

    @Test
    public void networkInfoAndInstalledApps() throws Exception
    {
        MainActivity main = start();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network answers exactly isConnected true with networkType wifi. With
        // no active network, isConnected is false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("{\"isConnected\":true,\"networkType\":\"wifi\"}", call("find.getNetworkInfo", "{}").toJSONString());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(call("find.getNetworkInfo", "{}").getBooleanValue("isConnected"));

        // wechat is not installed on the test device and the program's own package is. A call with
        // no platform answers error -1.
        assertFalse(call("find.isInstalled", "{\"platform\":\"wechat\"}").getBooleanValue("success"));
        assertTrue(call("find.isInstalled", "{\"platform\":\"" + main.getPackageName() + "\"}").getBooleanValue("success"));
        assertEquals(-1, call("find.isInstalled", "{}").getIntValue("error"));
    }

    @Test
    public void requestAnswersStatusDataAndHeaders() throws Exception
    {
        start();
        Files.write(new File(dir.getRoot(), "info.json").toPath(), "{\"n\":1}".getBytes());
        // Port 0 lets the system choose a free port, and serve returns the one it got.
        int port = PageTools.serve(dir.getRoot(), 0);
        String url = "http://127.0.0.1:" + port + "/";

        JSONObject get = call("find.request", "{\"url\":\"" + url + "info.json\",\"method\":\"get\"}");
        assertEquals(200, get.getIntValue("status"));
        assertEquals(1, get.getJSONObject("data").getIntValue("n"));
        // The served body {"n":1} is 7 bytes, hence Content-Length 7; the lower-case method get is
        // accepted.
        assertEquals("7", get.getJSONObject("headers").getString("Content-Length"));

        // The echo path answers with what it received: the method as sent, the JSON body built
        // from data, and the headers under lower-case names. A JSON content type is added for the
        // body.
        JSONObject post = call("find.request", "{\"url\":\"" + url + "echo\",\"method\":\"PUT\",\"data\":{\"a\":2},\"headers\":{\"X-Id\":\"7\"}}")
                .getJSONObject("data");
        assertEquals("PUT", post.getString("method"));
        assertEquals(2, post.getJSONObject("body").getIntValue("a"));
        assertEquals("7", post.getJSONObject("headers").getString("x-id"));
        assertTrue(post.getJSONObject("headers").getString("content-type").startsWith("application/json"));
        // Without a method the request goes out as GET.
        assertEquals("GET", call("find.request", "{\"url\":\"" + url + "echo\"}").getJSONObject("data").getString("method"));
    }

    @Test
    public void requestErrorsAnswerMinusOne() throws Exception
    {
        start();
        Files.write(new File(dir.getRoot(), "text.txt").toPath(), "plain".getBytes());
        int port = PageTools.serve(dir.getRoot(), 0);
        JSONObject notJson = call("find.request", "{\"url\":\"http://127.0.0.1:" + port + "/text.txt\",\"method\":\"GET\"}");
        // A body that is not JSON answers -1 with the parser's message and the text. Once tearDown
        // has stopped the server, the failed connection also answers -1.
        assertEquals(-1, notJson.getIntValue("error"));
        assertEquals("JSON parse error: plain", notJson.getString("errorMessage"));
        PageTools.tearDown();
        assertEquals(-1, call("find.request", "{\"url\":\"http://127.0.0.1:" + port + "/text.txt\",\"method\":\"GET\"}").getIntValue("error"));
    }

    private String tone(int millis) throws IOException
    {
        // At 8000 frames a second, 16-bit mono is 8 frames and 16 bytes per millisecond. So 1500
        // ms is 24000 zero bytes in 12000 frames.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] samples = new byte[millis * 16];
        File file = new File(dir.getRoot(), "tone.wav");
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(samples), format, millis * 8L),
                AudioFileFormat.Type.WAVE, file);
        // Served from the temporary folder on a system-chosen port.
        return "http://127.0.0.1:" + PageTools.serve(dir.getRoot(), 0) + "/tone.wav";
    }

    @Test
    public void playAudioPlaysToTheEndThenFinishes() throws Exception
    {
        start();
        String url = tone(1500);
        // Registers the finish listener first, so the playback below also reports to it.
        call("find.onPlayAudioFinish", "{}");
        toPage.clear();
        // Sent through program.call directly because every message is needed, not only the last
        // callback.
        program.call(JSON.parseObject("{\"action\":\"find.playAudio\",\"params\":{\"url\":\"" + url + "\"}}"));
        List<String> statuses = new java.util.ArrayList<>();
        for (String message : toPage)
        {
            JSONObject data = JSON.parseObject(message).getJSONObject("responseData");
            statuses.add(JSON.parseObject(message).getString("func") + ":" + (data == null ? null : data.getString("status")));
        }
        // The 1.5 s tone plays to its end during the call. playAudio reports playing, then finish;
        // the listener gets finish; and playAudio reports finish once more.
        assertEquals("[find.playAudio:playing, find.playAudio:finish, find.onPlayAudioFinish:finish, find.playAudio:finish]",
                statuses.toString());

        // A URL the server does not hold answers status error.
        assertEquals("error", call("find.playAudio", "{\"url\":\"" + url + ".missing\"}").getString("status"));
    }

    @Test
    public void stopAudioStopsThePlayback() throws Exception
    {
        start();
        // The 60 s tone is still playing when the next calls come. A second playAudio also answers
        // playing, and stopAudio answers finish and clears JsonMediaTypes.currentPlayer.
        String url = tone(60000);
        assertEquals("playing", call("find.playAudio", "{\"url\":\"" + url + "\"}").getString("status"));
        assertEquals("playing", call("find.playAudio", "{\"url\":\"" + url + "\"}").getString("status"));
        assertEquals("finish", call("find.stopAudio", "{}").getString("status"));
        assertNull(app.h5.bridge.JsonMediaTypes.currentPlayer);
    }

    @Test
    public void saveImageToPhotosAlbumPutsTheImageInTheMediaStore() throws Exception
    {
        MainActivity main = start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Files.copy(image("s.png", 0xff22aa44).toPath(), png);
        // The PNG goes in as a data URL. The album stores it as JPEG, 40 pixels wide like the
        // source.
        String base64 = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
        assertTrue(call("find.saveImageToPhotosAlbum", "{\"base64\":\"" + base64 + "\"}").getBooleanValue("success"));
        try (Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null))
        {
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(1));
            assertEquals(40, BitmapFactory.decodeStream(new FileInputStream(c.getString(0))).getWidth());
        }
        // Text that is no image, and no base64 at all, is not saved.
        assertEquals("save image failed.", call("find.saveImageToPhotosAlbum", "{\"base64\":\"aGVsbG8=\"}").getString("errorMessage"));
        assertEquals("save image failed.", call("find.saveImageToPhotosAlbum", "{\"base64\":\"a\"}").getString("errorMessage"));
    }

    @Test
    public void volumeRangeAndSetVolume() throws Exception
    {
        start();
        // The range answered is 0 to 15, and the volume set is the one read back.
        assertEquals("{\"min\":0,\"max\":15}", call("getVolumeRange", "{}").toJSONString());
        call("setVolume", "{\"volume\":7}");
        assertEquals(7, call("getVolume", "{}").getIntValue("volume"));
    }

    @Test
    public void softInputShowsAndHides() throws Exception
    {
        start();
        // Visibility is read back through tool.isSoftInputVisible after each change.
        call("tool.showSoftInput", "{}");
        assertTrue(call("tool.isSoftInputVisible", "{}").getBooleanValue("visible"));
        call("tool.hideSoftInput", "{}");
        assertFalse(call("tool.isSoftInputVisible", "{}").getBooleanValue("visible"));
    }

    @Test
    public void popWindowClosesAWebActivityHostOnly() throws Exception
    {
        MainActivity main = start();
        // On the main page, popWindow leaves the activity running.
        call("popWindow", "{}");
        assertFalse(main.isFinishing());

        Bundle page = new Bundle();
        page.putString("appId", "00000001");
        // A WebActivity for app 00000001 is built and set up directly. settle lets its page become
        // the top page before popWindow is sent to that page's bridge, which finishes it.
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent(main, WebActivity.class).putExtras(page)).setup().get();
        program.settle();
        assertTrue(H5PageImpl.getTopPage().getActivity() == web);
        H5PageImpl.getTopPage().getBridge().sendToNative(new H5Event.Builder().action("popWindow").param(new JSONObject()).build());
        assertTrue(web.isFinishing());
    }

    @Test
    public void aFirstStartShowsTheGuideUntilItsBackALaterStartDoesNot() throws Exception
    {
        // With guide set to stay and no isGuide preference, the boot ends on the splash screen,
        // whose top page loads app 00000002.
        System.setProperty("guide", "stay");
        program.boot(true);
        program.answerPrivacy("agree");
        SplashActivity splash = (SplashActivity) program.current.get();
        String url = shadowOf((android.webkit.WebView) H5PageImpl.getTopPage().getWebView().getView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/nebulaInstallApps/00000002/1.0.0.0/www/index.html"));
        // guide.loadFinish hides the splash background image. guide.back then moves on to the main
        // page and records isGuide true.
        call("guide.loadFinish", "{}");
        assertEquals(View.GONE, splash.findViewById(R.id.imgBg).getVisibility());
        call("guide.back", "{}");
        assertTrue(program.current.get() instanceof MainActivity);
        assertTrue(splash.getSharedPreferences("isGuide", 0).getBoolean("isGuide", false));
    }

    @Test
    public void aLaterStartSkipsTheGuide() throws Exception
    {
        System.setProperty("guide", "stay");
        // commit writes the preference before the boot reads it, so this start counts as a later
        // one.
        RuntimeEnvironment.getApplication().getSharedPreferences("isGuide", 0).edit().putBoolean("isGuide", true).commit();
        MainActivity main = start();
        assertNotNull(main.h5Page);
        // The top page belongs to the main activity, not to a guide on the splash screen.
        assertTrue(H5PageImpl.getTopPage().getActivity() == main);
    }
}
