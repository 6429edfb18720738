/*
 * Runs the app's real start inside Robolectric and plays the user's and the page's parts, printing
 * each screen reached and each message the app sends to a page. start installs the fakes, boots,
 * answers the privacy dialog, then replays page calls. Every step that lets the app act ends in
 * settle, which drives the looper and follows the activities that are started and finished.
 * current and behind form a screen stack: starting an activity pushes the screen it covers, and a
 * finishing screen is replaced by the one popped. The grant field set by boot later decides
 * whether settle declines the app's permission dialogs.
 */
package cn.taldetia.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.taldetia.partner.host.MidiHost;
import cn.taldetia.partner.host.FileServer;
import cn.taldetia.partner.host.Storage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import cn.taldetia.partner.host.H5Host;
import cn.taldetia.partner.host.Devices;
import cn.taldetia.partner.host.Microphone;
import cn.taldetia.partner.host.WeChat;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import cn.taldetia.partner.host.PageTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README, "Start"): boots the manifest's Application and launcher activity under
 * Robolectric and lets the program's own chain run. It does the user's part (taps on the privacy and quit
 * dialogs, the device's answer to permission requests) and the page's part (calls through the top page's
 * bridge, as a page's JS call arrives), and prints the screens reached and all that the app sends to the page.
 * Options, as system properties:
 * privacy = agree | no-quit | no-again | (unset: leave the dialog open);
 * grant = true (default) | false, the device's answer to the app's permission requests;
 * calls = a file of page calls, one JSON object a line: {"action": "...", "params": {...}}, or a device's or the
 * user's act (Devices.act); the devices are those of Devices.setUp;
 * screenshot = a PNG file that gets the last screen;
 * midi = device: after the start the page connects the first USB MIDI device (usb1), else the app plays its synth;
 * updates, location (H5Host), web = JSON extras of a WebActivity page opened after the start, whose back button is tapped.
 * files = a folder the host's file server (host.FileServer, port files.port) serves downloads from and takes uploads into;
 * mic = what the microphone hears, tones as HZ:SECONDS,... or one steady HZ (host.Microphone);
 * wechat = installed: WeChat is on the device and answers the app's requests (WeChat).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PageTools.Speaker.class, PageTools.Screen.class})
public class Start
{
    // The activity on top; launch replaces it, and settle or openWeb may first push the old one
    // onto behind.
    ActivityController<? extends Activity> current;
    /** The screens behind the current one, which come back when it finishes. */
    final Deque<ActivityController<? extends Activity>> behind = new ArrayDeque<>();
    // Set by boot and read by settle on every pass; when it is false, settle declines any
    // AlertDialog that is showing.
    private boolean grant;

    @Test
    public void start() throws Exception
    {
        // The observer is added before the boot, so every message the app sends to a page is
        // printed, from the first one on.
        H5PageImpl.addWebObserver(message -> System.out.println("page <- " + message));
        // Installed before anything can call System.exit, so an exit during boot or later lands in
        // the ProgramExit catch below.
        catchExit();
        // This may return null, which the finally block checks before stopping the server.
        FileServer files = FileServer.startIfAsked();
        Microphone.play(System.getProperty("mic"));
        WeChat.install(System.getProperty("wechat"));
        try
        {
            H5Host.setUp();
            // Only the literal false denies; an unset property or any other value grants.
            boot(!"false".equals(System.getProperty("grant")));
            answerPrivacy(System.getProperty("privacy"));
            printScreen();
            if ("device".equals(System.getProperty("midi")))
            {
                // The connect goes through call as a page call would, so it gets the same settle
                // and reports as lines of the calls file.
                call(JSON.parseObject("{\"action\":\"device.connectMidiDevice\",\"params\":{\"index\":0}}"));
            }
            if (System.getProperty("web") != null)
            {
                openWeb(JSON.parseObject(System.getProperty("web")));
            }
            String calls = System.getProperty("calls");
            if (calls != null)
            {
                for (String line : Files.readAllLines(Paths.get(calls)))
                {
                    // Blank lines are skipped; any other line must parse as a JSON object, or the
                    // run stops with the parse error.
                    if (!line.trim().isEmpty())
                    {
                        call(JSON.parseObject(line));
                    }
                }
            }
            screenshot(System.getProperty("screenshot"));
        }
        catch (ProgramExit exit)
        {
            System.out.println("program ended: exit(" + exit.status + ")");
        }
        finally
        {
            PageTools.tearDown();
            // The manager installed by catchExit is removed whether or not the program exited.
            System.setSecurityManager(null);
            H5Host.tearDown();
            if (files != null)
            {
                files.stop();
            }
        }
    }

    /** The host opens WebActivity with extras over the current screen, then the user taps its back button. */
    void openWeb(JSONObject extras) throws Exception
    {
        // The covered screen is stopped and pushed, so when the WebActivity finishes after its
        // back tap, settle pops that screen and restarts it.
        current.pause().stop();
        behind.push(current);
        launch(H5Host.webIntent(extras));
        settle();
        printScreen();
        H5Host.tapBack(current.get());
        settle();
    }

    /** The device answers the app's permission requests (grant), then the launcher activity starts. */
    void boot(boolean grant) throws Exception
    {
        this.grant = grant;
        // Storage is mounted and permissions are decided before the launcher starts, so the app's
        // first checks already see them.
        Storage.mount();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions come from the package's own requested list, so granting or denying covers
        // exactly what the manifest asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (grant)
        {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        else
        {
            shadowOf(app).denyPermissions(info.requestedPermissions);
        }
        Devices.setUp();
        PageTools.setUp(app);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** System.exit of the program becomes a ProgramExit. */
    static void catchExit()
    {
        System.setSecurityManager(new SecurityManager()
        {
            @Override public void checkPermission(Permission perm) { }
            // checkPermission allows everything, so only exit behaves differently. ProgramExit is
            // an unchecked SecurityException, so it leaves System.exit and climbs out of whatever
            // click or callback called it.
            @Override public void checkExit(int status) { throw new ProgramExit(status); }
        });
    }

    void launch(Intent intent) throws Exception
    {
        // An activity-alias starts its target.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
        System.out.println("start " + cls.getName());
        // setup takes the activity through create, start and resume, so it is in front when launch
        // returns.
        current = Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main looper and the app's own threads for a while, following the activities it starts. */
    void settle() throws Exception
    {
        // 40 passes of 100 ms looper time give the app 4 s of time per settle. The 25 ms real
        // sleep on each pass, 1 s in all, lets the app's own threads post back.
        for (int i = 0; i < 40; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The deny property also makes the user decline, even when grant is true.
            if ((!grant || System.getProperty("deny") != null) && dialog instanceof AlertDialog && dialog.isShowing())
            {
                // The user declines the app's own dialogs about refused permissions.
                System.out.println("tap " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            Activity activity = current.get();
            // PageTools acts on the top activity on each pass, before that activity's started
            // intents are read.
            PageTools.act(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent that WeChat takes counts as handled and is not started.
            if (next != null && WeChat.takes(next))
            {
                next = null;
            }
            // At most one change of screen happens per pass. An explicit intent starts its
            // activity, replacing a finishing current screen or pushing a live one. An intent with
            // no component is only printed. With no intent, a finishing screen gives way to the
            // top of behind.
            if (next != null && next.getComponent() != null)
            {
                if (activity.isFinishing())
                {
                    current.pause().stop().destroy();
                }
                else
                {
                    current.pause().stop();
                    behind.push(current);
                }
                launch(next);
            }
            else if (next != null)
            {
                System.out.println("intent " + next);
            }
            else if (activity.isFinishing() && !behind.isEmpty())
            {
                // When behind is empty, a finishing activity stays current, so the last screen can
                // still be printed.
                current.pause().stop().destroy();
                current = behind.pop();
                System.out.println("back to " + current.get().getClass().getName());
                // restart then resume brings the stopped screen back to the front, as when the
                // activity above it closes.
                current.restart().resume();
            }
        }
    }

    void answerPrivacy(String privacy) throws Exception
    {
        // Only the latest dialog is considered; with the property unset or nothing showing, the
        // dialog is left as it is.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (privacy == null || dialog == null || !dialog.isShowing())
        {
            return;
        }
        if (privacy.equals("agree"))
        {
            System.out.println("tap btnAgree");
            dialog.findViewById(R.id.btnAgree).performClick();
        }
        else
        {
            System.out.println("tap btnNoUse");
            dialog.findViewById(R.id.btnNoUse).performClick();
            // settle lets the decline bring up the quit dialog, which is then the latest one.
            settle();
            Dialog quit = ShadowDialog.getLatestDialog();
            printDialog(quit);
            // Any value other than agree and no-quit taps btnAgain, so it behaves as no-again.
            int button = privacy.equals("no-quit") ? R.id.btnQuit : R.id.btnAgain;
            System.out.println("tap " + (privacy.equals("no-quit") ? "btnQuit" : "btnAgain"));
            quit.findViewById(button).performClick();
        }
        settle();
    }

    void call(JSONObject line) throws Exception
    {
        if (!line.containsKey("action"))
        {
            // A line with no action is a device's or the user's act rather than a page call.
            Devices.act(line);
            settle();
            return;
        }
        H5Service service = H5Utils.getExtServiceByInterface(H5Service.class.getName());
        // The call goes to the H5 service's top page; without a service or a page, it is printed
        // and dropped.
        H5Page page = service == null ? null : service.getTopH5Page();
        System.out.println("page -> " + line.toJSONString());
        if (page == null)
        {
            System.out.println("no page");
            return;
        }
        JSONObject params = line.getJSONObject("params");
        // Missing params become an empty object, so the event always carries a param object.
        H5Event event = new H5Event.Builder().action(line.getString("action"))
                .param(params == null ? new JSONObject() : params).build();
        page.getBridge().sendToNative(event);
        settle();
        // The reports run after settle, so they show the state the call left behind.
        MidiHost.report();
        PageTools.report(current.get());
    }

    private void printScreen()
    {
        Activity activity = current.get();
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printView(activity.getWindow().getDecorView(), "  ");
        // The shadow keeps the latest toast, so a toast shown earlier in the run is printed again
        // here.
        if (ShadowToast.getTextOfLatestToast() != null)
        {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            printDialog(dialog);
        }
    }

    private void printDialog(Dialog dialog)
    {
        System.out.println("dialog: " + dialog.getClass().getName());
        printView(dialog.getWindow().getDecorView(), "  ");
    }

    private void printView(View view, String indent)
    {
        // A hidden view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Only app resource ids are named. An id whose top byte is 0x7f, such as 0x7f0a0012,
        // belongs to the app package, while framework ids start with 0x01 and are left out.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String url = view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "";
        // A view with no id, text or url is not printed, but its children still are.
        if (!id.isEmpty() || !text.isEmpty() || !url.isEmpty())
        {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + url);
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                // Children go one level deeper only under a view printed with an id or a url;
                // under a text-only or unprinted view they keep the same indent.
                printView(group.getChildAt(i), id.isEmpty() && url.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private void screenshot(String file) throws Exception
    {
        if (file == null)
        {
            return;
        }
        View root = current.get().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            // A showing dialog has its own window, so its view is drawn instead of the activity's.
            root = dialog.getWindow().getDecorView();
        }
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero size, which a root
        // that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** System.exit from the program, caught so that the run can say the program ended. */
    static final class ProgramExit extends SecurityException
    {
        final int status;

        ProgramExit(int status)
        {
            super("exit " + status);
            this.status = status;
        }
    }
}
