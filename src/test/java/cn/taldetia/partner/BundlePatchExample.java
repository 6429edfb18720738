/*
 * Builds an old and a new zip in memory, lays out the installed bundle, an APK and a native lib
 * folder in a temporary directory, runs the patch applier over them, and prints whether the result
 * equals the intended zip byte for byte. It then serves one file from a local HTTP server and
 * passes four resource items to the fetcher, printing progress, each returned entity's file
 * contents and the retry count read back from shared preferences. The helpers md5, bytes and write
 * supply the checksums, UTF-8 bytes and files both parts need.
 */
package cn.taldetia.partner;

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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.taldetia.partner.host.BundlePatches;

/**
 * Example of the bundled patching and resource fetch (README): patches an old zip into a new one
 * (nested lib/ and assets/ entries recovered from the install, two bsdiff-patched entries, one of them in
 * data/, one nested zip),
 * then fetches three resources (cached, inline, downloaded from a local server) and a failing one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundlePatchExample
{
    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        File work = Files.createTempDirectory("patch").toFile();
        // Only y.txt changes between the old and new nested zip, so inner.zip differs in one inner
        // entry.
        Map<String, byte[]> inner = Map.of("x.txt", bytes("same"), "y.txt", bytes("inner old"));
        // Insertion order is kept, so iterating the entries gives the same order on every run.
        Map<String, byte[]> release = new LinkedHashMap<>();
        release.put("a.txt", bytes("kept"));
        release.put("b.bin", bytes("the old body of b, long enough to diff"));
        release.put("data/table.bin", bytes("the old table, long enough to diff"));
        release.put("inner.zip", BundlePatches.zip(inner));
        release.put("lib/arm64-v8a/libfoo.so", bytes("native"));
        release.put("assets/conf.txt", bytes("conf"));
        // Starts as a copy of the release, so a.txt, the lib and the assets entries stay
        // identical; the puts below replace three entries and add added.txt.
        Map<String, byte[]> next = new LinkedHashMap<>(release);
        next.put("b.bin", bytes("the new body of b, long enough to diff!"));
        next.put("data/table.bin", bytes("the new table, long enough to diff!"));
        next.put("inner.zip", BundlePatches.zip(Map.of("x.txt", bytes("same"), "y.txt", bytes("inner new"))));
        next.put("added.txt", bytes("added"));
        byte[] newZip = BundlePatches.zip(next);
        // The installed bundle keeps no lib/ or assets/: they come from the lib folders and the APK.
        Map<String, byte[]> bundle = new LinkedHashMap<>(release);
        bundle.remove("lib/arm64-v8a/libfoo.so");
        bundle.remove("assets/conf.txt");
        File oldFile = write(new File(work, "old.zip"), BundlePatches.zip(bundle));
        File apk = write(new File(work, "base.apk"), BundlePatches.zip(Map.of("assets/conf.txt", bytes("conf"))));
        File libDir = new File(work, "lib");
        write(new File(libDir, "libfoo.so"), bytes("native"));
        // The patch is made from the full release map, lib and assets included, while oldFile
        // lacks both, so the applier must find those entries in the APK and the lib folders.
        File patchFile = write(new File(work, "patch.zip"), BundlePatches.patch(release, newZip, work));
        File newFile = new File(work, "result.zip");

        ZipEntryPatcher patcher = new ZipEntryPatcher(new ZipHandler(), new SevenZipAdapter(context), new BsPatchAdapter());
        // The second lib folder is never created; libfoo.so exists only in libDir.
        boolean patched = new ZipPatchApplier(patcher).applyPatch(apk, new File[]{libDir, new File(work, "none")}, oldFile, newFile, patchFile);
        System.out.println("applyPatch -> " + patched + ", entries " + BundlePatches.unzip(Files.readAllBytes(newFile.toPath())).keySet()
                + ", same bytes as the intended new zip: " + java.util.Arrays.equals(newZip, Files.readAllBytes(newFile.toPath())));

        // Port 0 lets the system choose a free port, read back below; backlog 0 requests the
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "downloaded".getBytes(StandardCharsets.UTF_8);
            // Only /res.bin answers 200; every other path, including /missing.bin, gets 404.
            int code = exchange.getRequestURI().getPath().equals("/res.bin") ? 200 : 404;
            // A length of -1 tells the server no response body follows, which suits the empty 404.
            exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
            if (code == 200)
            {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try
        {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Pre-writes a file whose bytes match the MD5 declared for the cached item, which has
            // neither inline content nor a URL.
            write(new File(context.getFilesDir(), "resource/earlier/cached.txt"), bytes("cached"));
            DynamicResourceInfo info = new DynamicResourceInfo();
            info.version = "1.0";
            info.bizType = DynamicResourceBizType.RESOURCE;
            // Four sources: none, inline Base64, a URL serving "downloaded", and a 404 URL whose
            // declared MD5 is of "nothing".
            List<DynamicResourceItem> items = List.of(
                    item("cached", "cached.txt", "cached", null, null),
                    item("inline", "inline.txt", "inline", Base64.encodeToString(bytes("inline"), Base64.NO_WRAP), null),
                    item("remote", "remote.bin", "downloaded", null, base + "/res.bin"),
                    item("missing", "missing.bin", "nothing", null, base + "/missing.bin"));
            FetchRequest request = new FetchRequest("example");
            List<DynamicReleaseEntity> fetched = new ResourceFetcher(context).fetchAll(info, items, request, 0, 3,
                    (resId, isDiff, percent) -> System.out.println("progress " + resId + " " + percent + "%"));
            for (DynamicReleaseEntity entity : fetched)
            {
                // Each entity's location is read as a file path and printed as UTF-8 text.
                System.out.println("fetched " + entity + ": " + new String(Files.readAllBytes(new File(entity.location).toPath()), StandardCharsets.UTF_8));
            }
            // The key combines the request name "example" with the failing URL; 0 is printed if no
            // count was stored.
            System.out.println("retries of the failing url: "
                    + context.getSharedPreferences("DynamicReleaseRetry", 0).getInt("example@" + base + "/missing.bin", 0));
        }
        finally
        {
            // Runs even when fetching throws, so the listening socket is released; 0 means no wait
            // for open exchanges.
            server.stop(0);
        }
    }

    /**
     * The MD5 comes from the expected content, not from what is served, so each item declares
     * which bytes count as correct; resVersion is always "1".
     */
    private static DynamicResourceItem item(String resId, String fileName, String content, String inline, String url)
    {
        DynamicResourceItem item = new DynamicResourceItem();
        item.resId = resId;
        item.resVersion = "1";
        item.fileName = fileName;
        item.fileMD5 = md5(bytes(content));
        item.fileContent = inline;
        item.fileUrl = url;
        return item;
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the result is 32 characters; a byte of
     * -1 formats as "ff". Checked exceptions are rethrown as IllegalStateException.
     */
    static String md5(byte[] data)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static File write(File file, byte[] data) throws Exception
    {
        // Creates missing parents such as lib/ or resource/earlier/; the boolean result is
        // ignored, and a failure shows up when Files.write throws.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }
}
