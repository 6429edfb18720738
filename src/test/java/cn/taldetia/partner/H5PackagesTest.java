/*
 * Drives the booted program through its H5 package flows against a local update server and the
 * Robolectric device. The flows are an update at start, a page-requested install with progress
 * replies, location answers, and WebActivity pages with their back handling. Each test boots
 * through boot(true) and an agreed privacy prompt, then acts through Start. Every message the
 * native side sends to the page lands in toPage through the observer registered before each test,
 * and replies are read from its tail. endProcess undoes the static state a test leaves, so the
 * next one starts as if in a fresh process.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.cache.server.ServerConfig;
import app.util.ActivityStack;
import cn.taldetia.mpaas.ui.WebActivity;
import cn.taldetia.partner.host.H5Host;
import cn.taldetia.partner.ui.MainActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;
import com.alipay.mobile.nebulacore.appcenter.H5AppUpdates;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/** The H5 package jobs (update at start, download and install, location, WebActivity pages), run as Start runs them. */
@RunWith(RobolectricTestRunner.class)
public class H5PackagesTest
{
    /**
     * Folder the local update server serves. Tests that need the newer or installable packages
     * call H5Host.serve on it before agree(), so the update check at boot already sees it.
     */
    private static final File UPDATES = new File("src/test/resources/h5update");

    private final Start program = new Start();
    /**
     * Copy-on-write because messages may be added from other threads while the test reads the
     * list.
     */
    private final List<String> toPage = new CopyOnWriteArrayList<>();
    private final Consumer<String> observer = toPage::add;

    @Before
    public void observe()
    {
        H5PageImpl.addWebObserver(observer);
    }

    /**
     * Everything cleared here is static and outlives the test instance: the host server, the
     * activity stack, the update server, the page observer, the Koin context and the Timber trees.
     * Leaving any of them would let the next test's boot meet this test's state.
     */
    @After
    public void endProcess()
    {
        H5Host.tearDown();
        ActivityStack.activities.clear();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        GlobalContext.INSTANCE.stopKoin();
        Timber.uprootAll();
    }

    /**
     * Boots as a first start and accepts the privacy prompt, which lets the program go on to the
     * main page.
     */
    private void agree() throws Exception
    {
        program.boot(true);
        program.answerPrivacy("agree");
    }

    /**
     * URL the main page's WebView last loaded, read through Robolectric's shadow because no real
     * page is rendered.
     */
    private String mainPageUrl()
    {
        MainActivity main = (MainActivity) program.current.get();
        return shadowOf((WebView) main.h5Page.getWebView().getView()).getLastLoadedUrl();
    }

    /**
     * responseData of a recent message. fromEnd 1 is the last message in toPage and 2 the one
     * before it, so after an install reply(2) is the final progress event and reply(1) the result.
     */
    private JSONObject reply(int fromEnd)
    {
        return JSON.parseObject(toPage.get(toPage.size() - fromEnd)).getJSONObject("responseData");
    }

    @Test
    public void startInstallsTheNewerPackageTheUpdateServerOffers() throws Exception
    {
        H5Host.serve(UPDATES);
        agree();
        // Waits up to 100 rounds of a main-looper idle plus 100 ms, about 10 seconds, for the
        // background update to install 1.0.0.1. The loop ends as soon as it is there, and the
        // later checks fail if it never came.
        for (int i = 0; i < 100 && !H5AppInstalls.isInstalled("00000001", "1.0.0.1"); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(H5AppInstalls.isInstalled("00000002", "1.0.0.0"));
        // The main page, opened after the update (at once, unless the machine is slow), loads it.
        program.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        program.settle();
        assertTrue(mainPageUrl(), mainPageUrl().endsWith("/nebulaInstallApps/00000001/1.0.0.1/www/index.html"));
    }

    @Test
    public void unreachableUpdateServerLeavesTheOfflinePackage() throws Exception
    {
        System.setProperty(H5AppUpdates.SERVER_SETTING, "http://127.0.0.1:1/");
        agree();
        assertTrue(mainPageUrl(), mainPageUrl().endsWith("/nebulaInstallApps/00000001/1.0.0.0/www/index.html"));
    }

    @Test
    public void pageDownloadsAndInstallsAPackageWithProgress() throws Exception
    {
        H5Host.serve(UPDATES);
        agree();
        // Cleared so that index 0 is the first message this install sends.
        toPage.clear();
        program.call(JSON.parseObject("{\"action\":\"installApp\",\"params\":{\"appId\":\"00000003\",\"version\":\"1.0.0.0\"}}"));
        // The first message is a progress event with keepCallback set, sent before the final
        // result.
        JSONObject progress = JSON.parseObject(toPage.get(0));
        assertTrue(progress.getBoolean("keepCallback"));
        assertEquals("progress", progress.getJSONObject("responseData").getString("event"));
        assertEquals(100, reply(2).getIntValue("progress"));
        assertTrue(reply(1).getBoolean("success"));
        assertTrue(new File(H5AppInstalls.get("00000003").dir, "www/index.html").isFile());

        // A package the server doesn't hold fails, and installs nothing.
        program.call(JSON.parseObject("{\"action\":\"installApp\",\"params\":{\"appId\":\"00000004\",\"version\":\"1.0.0.0\"}}"));
        assertFalse(reply(1).getBoolean("success"));
        assertFalse(H5AppInstalls.isInstalled("00000004", null));

        // A package without its entry page downloads, and its install fails with -3.
        program.call(JSON.parseObject("{\"action\":\"installApp\",\"params\":{\"appId\":\"00000005\",\"version\":\"1.0.0.0\"}}"));
        assertEquals(-3, reply(1).getIntValue("error"));
        assertFalse(H5AppInstalls.isInstalled("00000005", null));
    }

    @Test
    public void locationAnswersTheDevicesFixOrNeedsPermission() throws Exception
    {
        agree();
        // Gives the device a fix at these coordinates. The reply carries the same values, compared
        // to within 1e-9.
        H5Host.locate(31.23, 121.47);
        program.call(JSON.parseObject("{\"action\":\"getLocation\",\"params\":{}}"));
        assertEquals(31.23, reply(1).getDoubleValue("latitude"), 1e-9);
        assertEquals(121.47, reply(1).getDoubleValue("longitude"), 1e-9);

        // With both fine and coarse location denied, the same call answers error 12 instead of a
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        program.call(JSON.parseObject("{\"action\":\"getLocation\",\"params\":{}}"));
        assertEquals(12, reply(1).getIntValue("error"));
    }

    @Test
    public void webActivityShowsTheAppPageAndBackReachesIt() throws Exception
    {
        agree();
        // landscape "landscape" asks for user-landscape orientation, and fullscreen sets the
        // fullscreen system UI flag; both are checked below.
        program.openWeb(JSON.parseObject("{\"appId\":\"00000002\",\"interceptBack\":true,\"landscape\":\"landscape\",\"fullscreen\":true}"));
        WebActivity web = (WebActivity) program.current.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, web.getRequestedOrientation());
        assertTrue((web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        FrameLayout container = web.findViewById(R.id.webContainer);
        // An app page's WebView sits one FrameLayout deeper inside webContainer.
        String url = shadowOf((WebView) ((FrameLayout) container.getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/nebulaInstallApps/00000002/1.0.0.0/www/index.html"));
        // openWeb ends with a back press. With interceptBack set, the page is sent an
        // onBackPressed event as the last message and the activity stays open.
        assertEquals("onBackPressed", JSON.parseObject(toPage.get(toPage.size() - 1)).getString("func"));
        assertFalse(web.isFinishing());

        // Without interceptBack the back button closes the page, and the screen behind comes back.
        program.openWeb(JSON.parseObject("{\"appId\":\"00000002\"}"));
        assertSame(web, program.current.get());
    }

    @Test
    public void localPageOpensPaySchemesInTheirApps() throws Exception
    {
        agree();
        program.launch(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("isLocal", true).putExtra("url", "file:///android_asset/index.html"));
        WebActivity web = (WebActivity) program.current.get();
        // A local page's WebView is webContainer's direct child, unlike an app page's.
        WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.webContainer)).getChildAt(0);
        String pay = "weixin://wap/pay?prepayid=1";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, pay));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(pay, opened.getDataString());
    }
}
