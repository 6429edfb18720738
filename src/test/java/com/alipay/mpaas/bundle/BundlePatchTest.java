/*
 * Tests the zip patch applier, zip entry name checks and the dynamic-release fetcher against temp
 * files and a loopback HTTP server. setUp makes a fresh work folder and starts a JDK HttpServer.
 * The server answers with whatever bytes a test put in served for the request path, 404 otherwise,
 * and logs every path in requested. That lets a test prove what was and was not downloaded.
 * BundlePatches builds the zips, zip patches and binary diffs the cases start from, and tearDown
 * stops the server.
 */
package com.alipay.mpaas.bundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.FetchRequest;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter.BsPatchAdapter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter.SevenZipAdapter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download.ResourceFetcher;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mpaas.bundle.patch.ZipEntryPatcher;
import com.alipay.mpaas.bundle.patch.ZipPatchApplier;
import com.alipay.mpaas.bundle.zip.ZipHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.taldetia.partner.host.BundlePatches;

/** Zip bundle diffs (ZipPatchApplier) and the dynamic-release fetch (ResourceFetcher). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundlePatchTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Response bodies keyed by request path, such as "/remote.bin"; a path missing from the map
     * gets a 404.
     */
    private final Map<String, byte[]> served = new LinkedHashMap<>();
    /**
     * Every path asked for, 404s included, in arrival order.
     */
    private final List<String> requested = new ArrayList<>();
    private File work;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException
    {
        work = Files.createTempDirectory("bundle").toFile();
        // Port 0 picks a free port; backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 means no body, used for the 404. A 200 declares the exact body
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
            {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Item urls are built on this base so requests reach the server above.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    @Test
    public void applyPatchRebuildsTheNewZipFromTheOldOneTheInstallAndThePatch() throws Exception
    {
        Map<String, byte[]> release = new LinkedHashMap<>();
        release.put("b.bin", bytes("old body of b"));
        release.put("data/table.bin", bytes("old table"));
        release.put("nested/inner.zip", BundlePatches.zip(Map.of("y.txt", bytes("inner old"))));
        release.put("lib/x86/libfoo.so", bytes("native"));
        release.put("assets/conf.txt", bytes("conf"));
        Map<String, byte[]> next = new LinkedHashMap<>(release);
        next.put("b.bin", bytes("new body of b!"));
        next.put("data/table.bin", bytes("new table!"));
        next.put("nested/inner.zip", BundlePatches.zip(Map.of("y.txt", bytes("inner new"))));
        byte[] newZip = BundlePatches.zip(next);
        // The old zip holds only the three entries that change. The native library and the conf
        // file must come from elsewhere: conf.txt from the apk and libfoo.so from the library
        // folders.
        File oldFile = write("old.zip", BundlePatches.zip(Map.of("b.bin", release.get("b.bin"), "data/table.bin", release.get("data/table.bin"),
                "nested/inner.zip", release.get("nested/inner.zip"))));
        File apk = write("base.apk", BundlePatches.zip(Map.of("assets/conf.txt", bytes("conf"))));
        File libDir = new File(work, "libs");
        write("libs/libfoo.so", bytes("native"));
        // The patch is computed from the full old release map, not from oldFile, so it can also
        // refer to the unchanged entries.
        File patchFile = write("patch.zip", BundlePatches.patch(release, newZip, work));
        File newFile = new File(work, "new.zip");

        // A folder that does not exist is listed before the real library folder, and the call must
        // still succeed.
        assertTrue(applier().applyPatch(apk, new File[]{new File(work, "none"), libDir}, oldFile, newFile, patchFile));
        // Byte-for-byte equality, so the rebuilt zip must match BundlePatches.zip's output in
        // entry order, compression and metadata.
        assertArrayEquals(newZip, Files.readAllBytes(newFile.toPath()));
    }

    @Test
    public void entryNamesThatLeaveTheTargetAreRefusedAndNestedOnesPass() throws Exception
    {
        // "lib..so" has ".." inside a file name, not as a path segment, so it passes. The refused
        // names climb out with ../, start at the root, or climb with backslashes.
        assertTrue(ZipHandler.isSafeEntryName("lib/arm64-v8a/lib..so"));
        assertFalse(ZipHandler.isSafeEntryName("../evil"));
        assertFalse(ZipHandler.isSafeEntryName("a/../../evil"));
        assertFalse(ZipHandler.isSafeEntryName("/etc/evil"));
        assertFalse(ZipHandler.isSafeEntryName("a\\..\\evil"));
        // Unzipping into out/deeper, "../evil.txt" would land at out/evil.txt, which must not
        // exist after the IOException.
        File zip = write("evil.zip", BundlePatches.zip(Map.of("../evil.txt", bytes("x"))));
        try
        {
            new ZipHandler().unzip(zip, new File(work, "out/deeper"));
            fail("unzipped an entry outside its folder");
        }
        catch (IOException expected)
        {
            assertFalse(new File(work, "out/evil.txt").exists());
        }
        // filesOpenUnder counts this process's open descriptors inside work, so zero means even
        // the failed unzip closed the zip.
        assertEquals(0, filesOpenUnder(work));
    }

    @Test
    public void unzipClosesTheZipAndTheNestedZipsItChecks() throws Exception
    {
        // The outer zip holds another zip, which unzip also opens to check and must close as well.
        File zip = write("nested.zip", BundlePatches.zip(Map.of("inner.zip", BundlePatches.zip(Map.of("y.txt", bytes("y"))))));
        new ZipHandler().unzip(zip, new File(work, "out"));
        assertEquals(0, filesOpenUnder(work));
    }

    @Test
    public void fetchAllReusesWritesInlineDownloadsAndCountsFailuresAgainstTheDailyLimit() throws Exception
    {
        served.put("/remote.bin", bytes("downloaded"));
        // The "cached" item has neither url nor content, so the fetcher can only satisfy it by
        // finding this earlier file by its md5 and returning its path.
        write(new File(context.getFilesDir(), "resource/earlier/cached.txt"), bytes("cached"));
        DynamicResourceItem missing = item("missing", "missing.bin", bytes("nothing"));
        // "/missing.bin" is not in served, so the download gets a 404.
        missing.fileUrl = base + "/missing.bin";
        DynamicResourceItem inline = item("inline", "inline.txt", bytes("inline"));
        inline.fileContent = Base64.encodeToString(bytes("inline"), Base64.NO_WRAP);
        DynamicResourceItem remote = item("remote", "remote.bin", bytes("downloaded"));
        remote.fileUrl = base + "/remote.bin";
        // Results keep this order for the three items that succeed, and the failed item is left
        // out.
        List<DynamicResourceItem> items = List.of(item("cached", "cached.txt", bytes("cached")), inline, remote, missing);

        List<DynamicReleaseEntity> fetched = fetch(DynamicResourceBizType.RESOURCE, items, 1);
        assertEquals(3, fetched.size());
        assertEquals(new File(context.getFilesDir(), "resource/earlier/cached.txt").getAbsolutePath(), fetched.get(0).location);
        assertEquals("inline", read(fetched.get(1).location));
        assertEquals("downloaded", read(fetched.get(2).location));
        // The retry count is stored under the trace id, "@", and the file url; after one failure
        // it reads 1.
        String retryKey = "trace@" + base + "/missing.bin";
        assertEquals(1, context.getSharedPreferences("DynamicReleaseRetry", 0).getInt(retryKey, 0));

        requested.clear();
        // The count already equals maxRetry 1, so no request goes out at all, yet the count still
        // rises to 2.
        assertEquals(0, fetch(DynamicResourceBizType.RESOURCE, List.of(missing), 1).size());
        assertEquals(List.of(), requested);
        assertEquals(2, context.getSharedPreferences("DynamicReleaseRetry", 0).getInt(retryKey, 0));
    }

    @Test
    public void fetchAllMergesABinaryDiffAndAZipDiffAgainstTheInstalledBundle() throws Exception
    {
        byte[] oldBin = bytes("the installed bundle, version one");
        byte[] newBin = bytes("the installed bundle, version two");
        File installedBin = write("installed/libbin-1.so", oldBin);
        Map<String, byte[]> oldEntries = Map.of("a.txt", bytes("a one"), "b.txt", bytes("b"));
        byte[] newZip = BundlePatches.zip(Map.of("a.txt", bytes("a two"), "b.txt", bytes("b")));
        File installedZip = write("installed/libzip-1.so", BundlePatches.zip(oldEntries));
        // bundles.cfg in the plugins folder maps each bundle name to its installed file as
        // name=path lines, telling the fetcher what each diff applies to.
        write(new File(context.getDir("plugins", Context.MODE_PRIVATE), "bundles.cfg"),
                bytes("bin=" + installedBin.getAbsolutePath() + "\nzip=" + installedZip.getAbsolutePath() + "\n"));
        context.getApplicationInfo().nativeLibraryDir = work.getAbsolutePath();
        byte[] binDiff = BundlePatches.bsdiff(oldBin, newBin);
        DynamicResourceItem bin = item("bin", "bin.bundle", newBin);
        // The binary diff travels inline as Base64, while the zip diff is served over HTTP; each
        // carries the md5 of the diff itself.
        bin.diffMD5 = md5(binDiff);
        bin.diffContent = Base64.encodeToString(binDiff, Base64.NO_WRAP);
        byte[] zipDiff = BundlePatches.patch(oldEntries, newZip, work);
        served.put("/zip.diff", zipDiff);
        DynamicResourceItem zip = item("zip", "zip.bundle", newZip);
        zip.diffMD5 = md5(zipDiff);
        zip.diffUrl = base + "/zip.diff";

        // Only "/zip.diff" may be requested. The binary diff is inline, and neither item has a url
        // for a full download.
        List<DynamicReleaseEntity> fetched = fetch(DynamicResourceBizType.BUNDLE, List.of(bin, zip), 3);
        assertEquals(2, fetched.size());
        assertArrayEquals(newBin, Files.readAllBytes(new File(fetched.get(0).location).toPath()));
        assertArrayEquals(newZip, Files.readAllBytes(new File(fetched.get(1).location).toPath()));
        assertEquals(List.of("/zip.diff"), requested);
    }

    private ZipPatchApplier applier()
    {
        return new ZipPatchApplier(new ZipEntryPatcher(new ZipHandler(), new SevenZipAdapter(context), new BsPatchAdapter()));
    }

    /**
     * Version "2" matches each item's resVersion, and the FetchRequest's "trace" is the id that
     * prefixes retry keys.
     */
    private List<DynamicReleaseEntity> fetch(DynamicResourceBizType type, List<DynamicResourceItem> items, int maxRetry)
    {
        DynamicResourceInfo info = new DynamicResourceInfo();
        info.version = "2";
        info.bizType = type;
        return new ResourceFetcher(context).fetchAll(info, items, new FetchRequest("trace"), 0, maxRetry, null);
    }

    /**
     * Sets only identity and the md5 of the expected final content. Callers add the source: a url,
     * inline content or a diff.
     */
    private static DynamicResourceItem item(String resId, String fileName, byte[] content) throws Exception
    {
        DynamicResourceItem item = new DynamicResourceItem();
        item.resId = resId;
        item.resVersion = "2";
        item.fileName = fileName;
        item.fileMD5 = md5(content);
        return item;
    }

    private static String md5(byte[] data) throws Exception
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
        {
            // Two lowercase hex digits per byte: 0x0a gives "0a", so a digest is 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static long filesOpenUnder(File dir) throws IOException
    {
        // The trailing separator keeps a sibling like "bundle123x" from matching "bundle123". The
        // canonical path matters because /proc/self/fd links point at resolved paths.
        String path = dir.getCanonicalPath() + File.separator;
        // Lists this process's descriptors through Linux's /proc; each entry is a symbolic link to
        // what it has open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
        {
            return fds.filter(fd -> {
                try
                {
                    return Files.readSymbolicLink(fd).toString().startsWith(path);
                }
                catch (IOException closed)
                {
                    // A descriptor can close between listing and reading its link; such entries
                    // are simply not counted.
                    return false;
                }
            }).count();
        }
    }

    private File write(String name, byte[] data) throws IOException
    {
        return write(new File(work, name), data);
    }

    private static File write(File file, byte[] data) throws IOException
    {
        // Makes parent folders for nested names such as "libs/libfoo.so"; the mkdirs result is
        // ignored, and Files.write fails if the folder is still missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }
}
