/*
 * Base for tests that drive the booted program through page calls and read the native replies.
 * start() resets the process-wide lazies, registers an observer that collects every message sent
 * to the page, then boots and accepts the privacy prompt. call() sends one action and picks its
 * reply out of what arrived. endProcess stops everything static the run left and resets the lazies
 * again, so each test sees a fresh start whatever order they run in.
 */
package cn.taldetia.partner;

import app.cache.server.ServerConfig;
import app.h5.bridge.ApplicationProvider;
import app.h5.bridge.CacheDirProvider;
import app.h5.bridge.CacheFiles;
import app.util.ActivityStack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.koin.core.context.GlobalContext;

import timber.log.Timber;

/** Page calls through the program as Start runs it: start() boots to the main page; call() answers the last reply. */
abstract class PageTest
{
    final Start program = new Start();
    final List<String> toPage = new CopyOnWriteArrayList<>();
    private final Consumer<String> observer = toPage::add;

    void start() throws Exception
    {
        newProcess();
        H5PageImpl.addWebObserver(observer);
        program.boot(true);
        program.answerPrivacy("agree");
    }

    /** What a process keeps in statics ends with it. */
    @After
    public void endProcess()
    {
        ActivityStack.activities.clear();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        GlobalContext.INSTANCE.stopKoin();
        Timber.uprootAll();
        newProcess();
    }

    /** CacheFiles keeps the first Application and its cache folder in lazies, for the process: each test is a new one. */
    private static void newProcess()
    {
        try
        {
            // Each pair is a Kotlin lazy and the provider that first filled it. Setting _value
            // back to the UNINITIALIZED_VALUE marker and restoring the initializer, which the lazy
            // drops once it holds a value, makes the next read compute again for the current
            // test's Application. Both fields are private, hence the reflection.
            for (Object[] lazy : new Object[][] {{CacheFiles.application, ApplicationProvider.INSTANCE}, {CacheFiles.cacheDir, CacheDirProvider.INSTANCE}})
            {
                Field value = lazy[0].getClass().getDeclaredField("_value");
                Field initializer = lazy[0].getClass().getDeclaredField("initializer");
                value.setAccessible(true);
                initializer.setAccessible(true);
                value.set(lazy[0], Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
                initializer.set(lazy[0], lazy[1]);
            }
        }
        catch (ReflectiveOperationException e)
        {
            // A lazy without these fields fails the setup at once instead of leaving the previous
            // Application in place.
            throw new IllegalStateException(e);
        }
    }

    /** Sends a page call; the responseData of the last reply that came after it, or null when none came. */
    JSONObject call(String action, String params) throws Exception
    {
        // Only messages from index before onward count. The scan runs newest first, so the last
        // callback after this call wins. Non-callback messages such as events are skipped, and
        // earlier replies are ignored.
        int before = toPage.size();
        program.call(JSON.parseObject("{\"action\":\"" + action + "\",\"params\":" + params + "}"));
        for (int i = toPage.size() - 1; i >= before; i--)
        {
            JSONObject message = JSON.parseObject(toPage.get(i));
            if ("callback".equals(message.getString("msgType")))
            {
                return message.getJSONObject("responseData");
            }
        }
        return null;
    }
}
