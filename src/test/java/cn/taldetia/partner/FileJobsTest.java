/*
 * Exercises the file.* page calls and the cache web server from a fresh boot, with a local HTTP
 * FileServer serving a temporary folder as the download and upload host. Calls go in through send,
 * which posts an event to the top page's bridge and returns at once, so progress arrives
 * asynchronously; settleUntil pumps the main looper and sleeps until an expected event appears in
 * toPage. Replies are matched to calls by clientId through repliesTo, and events lists event names
 * in arrival order. start rebuilds server and boot for each test, and endProcess drops the statics
 * (activity stack, observer, Koin, logging trees, cache server).
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.cache.server.ServerConfig;
import app.h5.bridge.CacheFiles;
import app.util.ActivityStack;
import cn.taldetia.partner.host.FileServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/** The file.* jobs and the cache web server, from the program's start, against the host's file server. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest
{
    /**
     * JUnit creates and deletes this folder for each test; the file server serves its root, and
     * uploads land under it in uploads/.
     */
    @Rule
    public TemporaryFolder host = new TemporaryFolder();

    private final Start program = new Start();
    private final List<JSONObject> toPage = new CopyOnWriteArrayList<>();
    /**
     * Parsed on arrival, so toPage holds JSON objects in the order the page received them.
     */
    private final Consumer<String> observer = message -> toPage.add(JSON.parseObject(message));
    private FileServer server;
    private String base;
    /**
     * Counter for client ids; pre-incremented, so the first call of a test is c1.
     */
    private int calls;

    @Before
    public void start() throws Exception
    {
        H5PageImpl.addWebObserver(observer);
        // Port 0 is passed and the real port is read back with getListeningPort to build base.
        server = new FileServer(host.getRoot(), 0);
        base = "http://127.0.0.1:" + server.getListeningPort() + "/";
        program.boot(true);
        program.answerPrivacy("agree");
        // Cleared after boot so tests see only what their own calls produced.
        toPage.clear();
    }

    @After
    public void endProcess()
    {
        server.stop();
        ActivityStack.activities.clear();
        H5PageImpl.removeWebObserver(observer);
        GlobalContext.INSTANCE.stopKoin();
        Timber.uprootAll();
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
    }

    /** Sends a page call through the top page's bridge without waiting; its replies carry the returned id. */
    private String send(String action, String params)
    {
        // Ids c1, c2 and so on are unique within a test, so two identical calls can still be told
        // apart by their replies.
        H5Event event = new H5Event.Builder().id("c" + ++calls).action(action).param(JSON.parseObject(params)).build();
        H5Service service = H5Utils.getExtServiceByInterface(H5Service.class.getName());
        service.getTopH5Page().getBridge().sendToNative(event);
        return event.getId();
    }

    private List<String> events()
    {
        // Reads responseData.event of every message, so every page message in these tests is
        // expected to carry responseData.
        return toPage.stream().map(m -> m.getJSONObject("responseData").getString("event")).collect(Collectors.toList());
    }

    /** The replies to the call with this client id. */
    private List<JSONObject> repliesTo(String clientId)
    {
        return toPage.stream().filter(m -> clientId.equals(m.getString("clientId")))
                .map(m -> m.getJSONObject("responseData")).collect(Collectors.toList());
    }

    /** Runs the main looper and the app's threads until the page gets this event (at most 30 s). */
    private void settleUntil(String event) throws Exception
    {
        // Each round is 100 ms of looper time plus 25 ms of sleep, so 240 rounds make 240 × 125 ms
        // = 30 s; if the event never comes the loop just ends and the asserts that follow fail.
        for (int i = 0; i < 240 && !events().contains(event); i++)
        {
            // idleFor runs main-looper tasks due within the next 100 ms of virtual time; the real
            // sleep gives the app's own threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private byte[] hostFile(String name, int size) throws Exception
    {
        byte[] bytes = new byte[size];
        // Seeded with the size, so the same size always yields the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(new File(host.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    private static byte[] fetch(String url) throws Exception
    {
        // For an HTTP 404 the URL connection's stream throws FileNotFoundException, which the
        // cache server test counts on.
        try (InputStream in = new URL(url).openStream())
        {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadReportsProgressFinishesWithALocalUrlAndThenAnswersFromTheCache() throws Exception
    {
        byte[] bytes = hostFile("plain.bin", 2_500_000);
        send("file.download", "{\"url\":\"" + base + "plain.bin\",\"md5\":\"m1\"}");
        settleUntil("finish");
        // The first event must be downloading, so the 2,500,000 bytes are reported in progress
        // before the finish.
        assertEquals("downloading", events().get(0));
        JSONObject finish = toPage.get(toPage.size() - 1).getJSONObject("responseData");
        assertEquals("finish", finish.getString("event"));
        // The md5 goes between base name and extension: plain.bin with m1 becomes plain.m1.bin
        // under caches.
        assertTrue(finish.getString("target").endsWith("/caches/plain.m1.bin"));
        // path is a URL the cache server answers; the fetched bytes must match the host file
        // exactly.
        assertArrayEquals(bytes, fetch(finish.getString("path")));

        toPage.clear();
        send("file.download", "{\"url\":\"" + base + "plain.bin\",\"md5\":\"m1\"}");
        // The same url and md5 again are answered by a single finish, with no download events.
        assertEquals(List.of("finish"), events());
    }

    @Test
    public void zipIsUnzippedBesideItAndItsFolderIsServed() throws Exception
    {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(host.getRoot(), "pack.zip").toPath())))
        {
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write("page one".getBytes(StandardCharsets.UTF_8));
        }
        send("file.download", "{\"url\":\"" + base + "pack.zip\",\"md5\":\"m2\",\"needUnzip\":true}");
        settleUntil("finish");
        String folder = toPage.get(toPage.size() - 1).getJSONObject("responseData").getString("unzipFolderPath");
        // pack.zip with m2 unzips into a folder named pack, without extension or md5, beside it
        // under @caches.
        assertTrue(folder, folder.endsWith("/@caches/pack"));
        assertEquals("page one", new String(fetch(folder + "/www/index.html"), StandardCharsets.UTF_8));

        // A name without a dot (the md5 goes into the folder's) is unzipped beside it too.
        new File(host.getRoot(), "v1.0").mkdir();
        Files.copy(new File(host.getRoot(), "pack.zip").toPath(), new File(host.getRoot(), "v1.0/pack").toPath());
        toPage.clear();
        send("file.download", "{\"url\":\"" + base + "v1.0/pack\",\"md5\":\"m2\",\"needUnzip\":true}");
        settleUntil("finish");
        folder = toPage.get(toPage.size() - 1).getJSONObject("responseData").getString("unzipFolderPath");
        // The md5 is put at the first dot of the path, so v1.0 becomes v1.m2.0, and the dotless
        // name pack gets its folder as pack_unzip.
        assertTrue(folder, folder.endsWith("/@caches/v1.m2.0/pack_unzip"));
        assertEquals("page one", new String(fetch(folder + "/www/index.html"), StandardCharsets.UTF_8));
    }

    @Test
    public void aSecondRequestWhileAZipDownloadsAnswersRepeatAndBothGetTheFinishWithItsFolder() throws Exception
    {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(host.getRoot(), "big.zip").toPath())))
        {
            zip.putNextEntry(new ZipEntry("big.bin"));
            // The entry holds 1,500,000 random bytes, which barely compress, so the zip stays
            // about that large.
            zip.write(hostFile("big.bin", 1_500_000));
        }
        String params = "{\"url\":\"" + base + "big.zip\",\"md5\":\"m1\",\"needUnzip\":true}";
        String first = send("file.download", params);
        // Sent back to back without waiting: the second's first reply is repeat, and both end in
        // finish with the same folder.
        String second = send("file.download", params);
        settleUntil("finish");
        assertEquals("repeat", repliesTo(second).get(0).getString("event"));
        for (String request : List.of(first, second))
        {
            JSONObject last = repliesTo(request).get(repliesTo(request).size() - 1);
            assertEquals("finish", last.getString("event"));
            // String.valueOf turns a missing folder into the text null, so the assertion fails
            // with the request id rather than throwing.
            assertTrue(request, String.valueOf(last.getString("unzipFolderPath")).endsWith("/@caches/big"));
        }
    }

    @Test
    public void aDeadUrlFails() throws Exception
    {
        // gone.txt is never written to the host folder, so the only event is fail.
        send("file.download", "{\"url\":\"" + base + "gone.txt\",\"md5\":\"m3\"}");
        settleUntil("fail");
        assertEquals(List.of("fail"), events());
    }

    @Test
    public void stopStopsAndADownloadResumesItCancelRemovesItAndADownloadStartsItAfresh() throws Exception
    {
        // 4,000,000 bytes, so there is still a download in progress when stop is sent after the
        // first downloading event.
        byte[] bytes = hostFile("big.bin", 4_000_000);
        String params = "{\"url\":\"" + base + "big.bin\",\"md5\":\"m4\"}";
        send("file.download", params);
        settleUntil("downloading");
        send("file.stopDownload", params);
        settleUntil("stop");
        assertTrue(events().contains("stop"));
        // buildCachePath maps url and md5 to the file the download writes, so the test can look at
        // the partial file.
        File part = new File(CacheFiles.buildCachePath(base + "big.bin", "m4"));
        // Either no file or a shorter one; a full-length file would mean the download ended before
        // the stop.
        assertFalse(part.exists() && part.length() == bytes.length);

        send("file.download", params);
        settleUntil("finish");
        // Downloading the same url and md5 again ends with the whole content in the same file.
        assertArrayEquals(bytes, Files.readAllBytes(part.toPath()));

        byte[] otherBytes = hostFile("other.bin", 4_000_000);
        String other = "{\"url\":\"" + base + "other.bin\",\"md5\":\"m5\"}";
        toPage.clear();
        send("file.download", other);
        settleUntil("downloading");
        // After cancel and settle, a stop finds no task, and no partial file is left.
        send("file.cancelDownload", other);
        program.settle();
        toPage.clear();
        send("file.stopDownload", other);
        assertEquals(List.of("no task"), events());
        File otherPart = new File(CacheFiles.buildCachePath(base + "other.bin", "m5"));
        assertFalse(otherPart.exists());

        // A new download after cancel runs to finish and writes the whole file again.
        String again = send("file.download", other);
        settleUntil("finish");
        assertEquals("finish", repliesTo(again).get(repliesTo(again).size() - 1).getString("event"));
        assertArrayEquals(otherBytes, Files.readAllBytes(otherPart.toPath()));
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception
    {
        hostFile("plain.bin", 1000);
        send("file.download", "{\"url\":\"" + base + "plain.bin\",\"md5\":\"m1\"}");
        settleUntil("finish");
        File cached = new File(toPage.get(toPage.size() - 1).getJSONObject("responseData").getString("target"));
        assertTrue(cached.exists());
        // Sent with empty params; settle lets it answer, and that answer is then the last message.
        send("file.clearCache", "{}");
        program.settle();
        assertTrue(toPage.get(toPage.size() - 1).getJSONObject("responseData").getBooleanValue("success"));
        assertFalse(cached.exists());
    }

    @Test
    public void uploadSendsTheFileToTheUploadHost() throws Exception
    {
        // A file in shared external storage, the case that uploads.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // The key names the upload's path, found afterwards under uploads on the host.
        send("file.uploadFile", "{\"path\":\"" + file + "\",\"key\":\"u/notes.txt\",\"token\":\"t\"}");
        program.settle();
        JSONObject reply = toPage.get(0).getJSONObject("responseData");
        assertTrue(reply.getBooleanValue("success"));
        assertEquals("u/notes.txt", reply.getString("key"));
        assertEquals("notes", new String(Files.readAllBytes(new File(host.getRoot(), "uploads/u/notes.txt").toPath()), StandardCharsets.UTF_8));

        // A file that is not there is the uploader's error.
        send("file.uploadFile", "{\"path\":\"" + file + ".none\",\"key\":\"k\",\"token\":\"t\"}");
        program.settle();
        // Indices into toPage assume each upload call answers with exactly one message, in call
        // order.
        assertTrue(toPage.get(1).getJSONObject("responseData").getString("errorMessage").contains("not found"));

        // A file outside shared storage is not sent; without all-files access the page hears so.
        send("file.uploadFile", "{\"path\":\"" + host.newFile("other.txt") + "\",\"key\":\"o\",\"token\":\"t\"}");
        Application app = RuntimeEnvironment.getApplication();
        // All-files access is withdrawn only after the outside file's call was sent, so the third
        // message answers that file and the fourth the shared file sent without the access.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        send("file.uploadFile", "{\"path\":\"" + file + "\",\"key\":\"k\",\"token\":\"t\"}");
        program.settle();
        assertEquals("文件路径无效", toPage.get(2).getJSONObject("responseData").getString("errorMessage"));
        assertEquals("没有所有文件访问权限", toPage.get(3).getJSONObject("responseData").getString("errorMessage"));
        // The outside file's key o must not appear under uploads.
        assertFalse(new File(host.getRoot(), "uploads/o").exists());
    }

    @Test
    public void createWritesAFileOnceAndAppendAddsToIt() throws Exception
    {
        // Create and append are sent back to back; the two created bytes and the one appended make
        // the three-byte hi! checked below.
        String create = send("file.createFile", "{\"fileName\":\"logs/a.log\",\"rewrite\":false,\"data\":[104,105]}");
        String append = send("file.appendFile", "{\"fileName\":\"logs/a.log\",\"data\":[33]}");
        String path = repliesTo(create).get(0).getString("path");
        // Append writes to the same path create returned.
        assertEquals(path, repliesTo(append).get(0).getString("path"));
        assertEquals("hi!", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // An existing file is kept unless rewrite; a name outside the folder is refused.
        String again = send("file.createFile", "{\"fileName\":\"logs/a.log\",\"rewrite\":false,\"data\":[0]}");
        String outside = send("file.createFile", "{\"fileName\":\"../a.log\",\"rewrite\":true,\"data\":[0]}");
        // rewrite false on an existing file is refused, and a ../ name is refused even with
        // rewrite true.
        assertEquals("已存在，禁止覆盖", repliesTo(again).get(0).getString("errorMessage"));
        assertEquals("文件路径无效", repliesTo(outside).get(0).getString("errorMessage"));
        // After both refusals the file still holds hi!.
        assertEquals("hi!", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cacheServerAnswersNotFoundOutsideTheCache() throws Exception
    {
        // A missing file, a first segment of three letters in place of ten, and a .. step out of
        // @caches: each must answer 404.
        for (String url : new String[] {"/abcdefghij/@caches/none.txt", "/abc/@caches/a.txt", "/abcdefghij/@caches/../shared_prefs"})
        {
            try
            {
                // ServerConfig.port is the port the cache server took at boot.
                fetch("http://localhost:" + ServerConfig.port + url);
                // Reaching this line means something was served, which fails the test.
                throw new AssertionError(url + " was served");
            }
            catch (FileNotFoundException notFound)
            {
                // 404
            }
        }
    }
}
