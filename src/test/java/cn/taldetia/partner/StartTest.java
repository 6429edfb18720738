/*
 * Checks, one job per test, what the app's start leaves behind. Each test runs its steps through a
 * Start object's boot, answerPrivacy, launch and call rather than through its start test. Messages
 * sent to pages are read from toPage, which an observer added before each test fills. Because the
 * app keeps state in statics, endProcess resets it after each test, so the next boot starts as a
 * new process would.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cache.server.ServerConfig;
import app.midi.MidiRouter;
import app.midi2.MidiDeviceManager;
import app.privacy.LinkSpan;
import app.privacy.PrivacyDialog;
import app.privacy.QuitDialog;
import app.util.ActivityStack;
import cn.taldetia.mpaas.ui.WebActivity;
import cn.taldetia.partner.ui.MainActivity;
import cn.taldetia.partner.ui.SplashActivity;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

/** The jobs of the start, each run from the manifest's Application and launcher as Start runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /**
     * This is used as a helper, not run as a test, so none of start's fakes or its exit catching
     * are set up unless a test asks for them.
     */
    private final Start program = new Start();
    /**
     * A thread-safe list, since messages can arrive while settle lets the app's own threads run;
     * tests read the newest entry or clear the list first.
     */
    private final List<String> toPage = new CopyOnWriteArrayList<>();
    private final Consumer<String> observer = toPage::add;

    @Before
    public void observe()
    {
        H5PageImpl.addWebObserver(observer);
    }

    /** What a process keeps in statics ends with it. */
    @After
    public void endProcess()
    {
        // ActivityStack, the cache server, the observer, Koin, the Timber trees and the exit
        // catcher all outlive a test within the JVM, so each one is reset here before the next
        // Application boots.
        ActivityStack.activities.clear();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        GlobalContext.INSTANCE.stopKoin();
        Timber.uprootAll();
        System.setSecurityManager(null);
    }

    private void agree() throws Exception
    {
        program.boot(true);
        program.answerPrivacy("agree");
    }

    @Test
    public void startRunsTheSetupAndShowsTheMainPage() throws Exception
    {
        agree();
        MainActivity main = (MainActivity) program.current.get();
        List<MPNebula.PluginRegistration> plugins = MPNebula.getRegisteredPlugins();
        // 14 plugins are expected, and each must handle at least one action, except
        // CommonBridgePlugin.
        assertEquals(14, plugins.size());
        for (MPNebula.PluginRegistration plugin : plugins)
        {
            assertTrue(plugin.className, plugin.actions.length > 0 || plugin.className.endsWith("CommonBridgePlugin"));
        }
        assertNotNull(KoinJavaComponent.get(IWXAPI.class));
        assertTrue(Timber.treeCount() > 0);
        assertTrue(ActivityStack.activities.contains(main));
        FrameLayout container = main.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        // The single child of the container holds the page, whose WebView loaded the installed
        // app's index.html.
        assertTrue(main.h5Page.getWebView().getView() instanceof WebView);
        String url = shadowOf((WebView) main.h5Page.getWebView().getView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/nebulaInstallApps/00000001/1.0.0.0/www/index.html"));

        // The cache web server serves cached files on its port.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("caches"), "a/b.txt");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new URL("http://localhost:10081/abcdefghij/@caches/a/b.txt").openStream())
        {
            assertEquals("cached", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pageCallReachesItsPluginAndTheReplyReachesThePage() throws Exception
    {
        agree();
        program.call(JSON.parseObject("{\"action\":\"getVolume\",\"params\":{}}"));
        // The reply is the newest message the observer caught; its func names the action that was
        // called, and its responseData carries volume.
        String reply = toPage.get(toPage.size() - 1);
        assertEquals("getVolume", JSON.parseObject(reply).getString("func"));
        assertTrue(reply, JSON.parseObject(reply).getJSONObject("responseData").containsKey("volume"));
    }

    @Test
    public void privacyGatesTheStartAndConsentIsRemembered() throws Exception
    {
        program.boot(true);
        // Before consent, the start stops at SplashActivity with the privacy dialog up and no
        // plugin registered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertTrue(MPNebula.getRegisteredPlugins().isEmpty());
        assertTrue(program.current.get() instanceof SplashActivity);

        program.answerPrivacy("agree");
        assertTrue(program.current.get() instanceof MainActivity);
        assertTrue(QuinoxlessPrivacyUtil.isUserAgreed(RuntimeEnvironment.getApplication()));

        // The next start asks no more.
        program.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyLinksOpenTheLocalWebPage() throws Exception
    {
        program.boot(true);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        LinkSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), LinkSpan.class);
        assertEquals(2, links.length);
        // The second of the two links opens privacy.html. It starts the activity through the
        // application context, so the intent is read from the application's shadow.
        links[1].onClick(content);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("isLocal", false));
        assertTrue(web.getStringExtra("url").endsWith("/privacy.html"));
    }

    @Test
    public void aClosedScreenLetsGoAndTheWebPageBelowIsTopAgain() throws Exception
    {
        agree();
        ActivityController<? extends Activity> main = program.current;
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("isLocal", true);
        program.launch(web);
        // Two WebActivities are stacked, and the lower one resumes before the upper one is
        // destroyed; the top page must then be the lower one, not left cleared by the closing one.
        ActivityController<? extends Activity> below = program.current.pause();
        program.launch(web);
        program.current.pause();
        below.resume();
        program.current.stop().destroy();
        assertSame(below.get(), WebActivity.Companion.getTopWebActivity());

        // Destroying the main activity must unregister it from EventBus and from the MIDI device
        // listeners.
        main.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main.get()));
        assertFalse(MidiDeviceManager.INSTANCE.getListeners().contains(main.get()));
    }

    @Test
    public void synthIsEnabledWhileAnOpenMidiPageIsInFront() throws Exception
    {
        agree();
        Intent player = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("isLocal", true).putExtra("url", "file:///android_asset/player.html");
        program.launch(player);
        // The synth is on only while player.html is resumed in front: pausing turns it off, and a
        // page with another url does not turn it on again.
        assertTrue(MidiRouter.synthOutput.enabled);
        program.current.pause();
        assertFalse(MidiRouter.synthOutput.enabled);
        program.launch(player.putExtra("url", "file:///android_asset/index.html"));
        assertFalse(MidiRouter.synthOutput.enabled);
    }

    @Test
    public void declineOffersTheTermsAgainOrQuits() throws Exception
    {
        program.boot(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoUse).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitDialog);

        quit.findViewById(R.id.btnAgain).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyDialog && again.isShowing());

        again.findViewById(R.id.btnNoUse).performClick();
        // The exit catcher goes in just before the tap that quits; that tap must call System.exit
        // with status 0, or the AssertionError fails the test.
        Start.catchExit();
        try
        {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnQuit).performClick();
            throw new AssertionError("the program did not end");
        }
        catch (Start.ProgramExit exit)
        {
            assertEquals(0, exit.status);
        }
        // Quitting also finishes the splash screen and empties ActivityStack.
        assertTrue(program.current.get().isFinishing());
        assertTrue(ActivityStack.activities.isEmpty());
    }

    @Test
    public void backGoesBackInThePageElseToTheHomeScreen() throws Exception
    {
        agree();
        MainActivity main = (MainActivity) program.current.get();
        WebView webView = (WebView) main.h5Page.getWebView().getView();
        // With history, back goes back inside the WebView and starts nothing; without history,
        // back starts the home screen and leaves the activity alive.
        shadowOf(webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(webView).setCanGoBack(false);
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void pauseAndResumeReachThePage() throws Exception
    {
        agree();
        // Messages from the start are cleared, so the pause and resume messages come first and
        // second.
        toPage.clear();
        program.current.pause().resume();
        assertEquals("pause", JSON.parseObject(toPage.get(0)).getString("func"));
        assertEquals("resume", JSON.parseObject(toPage.get(1)).getString("func"));
    }

    @Test
    public void refusedStoragePermissionShowsItsToastInsteadOfThePage() throws Exception
    {
        // boot(false) denies every requested permission, and settle declines the app's permission
        // dialogs; the main screen then shows the refusal toast, and no page is created.
        program.boot(false);
        program.answerPrivacy("agree");
        MainActivity main = (MainActivity) program.current.get();
        assertEquals("您已拒绝必要权限，将无法使用APP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.container)).getChildCount());
        assertNull(main.h5Page);
    }
}
