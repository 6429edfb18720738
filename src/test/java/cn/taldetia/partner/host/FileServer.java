/*
 * Serves files from a folder over HTTP on the loopback address for download tests, and takes
 * multipart uploads. serve routes POST /upload to upload and every other request to download. The
 * constructor starts the server at once and sets the upload host system property to this server's
 * /upload URL; stop clears that property, so a run must stop the server to leave no stale setting.
 * Downloads stream through Slow, which throttles them.
 */
package cn.taldetia.partner.host;

import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * The host's servers for file.* on 127.0.0.1: GET /NAME serves DIR/NAME (a "Range: bytes=N-M" gives that part, so
 * a stopped download resumes) at about 320 KB/s, so a download runs long enough to show progress and be stopped;
 * a missing file is 404. POST /upload stands in for Qiniu's upload host: a form with token, key and file stores
 * the file as DIR/uploads/KEY and answers {"key": KEY}; no token is 401. Starting it points the Qiniu stand-in here.
 */
public final class FileServer extends NanoHTTPD
{
    /**
     * The end is optional: "bytes=200-" runs to the end of the file.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final File dir;

    public FileServer(File dir, int port) throws IOException
    {
        super("127.0.0.1", port);
        this.dir = dir;
        // Daemon threads, so a server left running does not keep the JVM alive.
        start(SOCKET_READ_TIMEOUT, true);
        // Set only after start, when getListeningPort gives the bound port.
        System.setProperty(UploadManager.HOST_SETTING, "http://127.0.0.1:" + getListeningPort() + "/upload");
    }

    /** The server Start runs when -Dfiles=DIR is given (port files.port, 8900 unless set), else null. */
    public static FileServer startIfAsked() throws IOException
    {
        String dir = System.getProperty("files");
        // A missing or unparseable files.port falls back to 8900.
        return dir == null ? null : new FileServer(new File(dir), Integer.getInteger("files.port", 8900));
    }

    @Override
    public void stop()
    {
        super.stop();
        System.clearProperty(UploadManager.HOST_SETTING);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        try
        {
            // A POST to any other path reaches download, which answers 404 for anything but GET.
            return session.getMethod() == Method.POST && session.getUri().equals("/upload") ? upload(session) : download(session);
        }
        catch (IOException | ResponseException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response download(IHTTPSession session) throws IOException
    {
        // The URI keeps its leading slash; File(dir, "/a.bin") still resolves to a.bin under dir.
        File file = new File(dir, session.getUri());
        if (session.getMethod() != Method.GET || !file.isFile())
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        // A request without Range yields the string "null", which does not match, so the whole
        // file is sent with 200.
        Matcher range = RANGE.matcher(String.valueOf(session.getHeaders().get("range")));
        long length = file.length();
        long from = range.matches() ? Long.parseLong(range.group(1)) : 0;
        // With length 1000, "bytes=200-" gives 200 to 999 and "bytes=200-5000" is clamped to 999,
        // 800 bytes either way.
        long to = range.matches() && !range.group(2).isEmpty() ? Math.min(Long.parseLong(range.group(2)), length - 1) : length - 1;
        InputStream in = new FileInputStream(file);
        // Positions the stream at the first byte of the range.
        in.skip(from);
        Response response = newFixedLengthResponse(range.matches() ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                "application/octet-stream", new Slow(in), to - from + 1);
        response.addHeader("Accept-Ranges", "bytes");
        if (range.matches())
        {
            // Reports the served span and the full length, e.g. "bytes 200-999/1000".
            response.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        return response;
    }

    private Response upload(IHTTPSession session) throws IOException, ResponseException
    {
        Map<String, String> files = new HashMap<>();
        // parseBody stores each uploaded file in a temporary file and puts its path in files under
        // the form field name.
        session.parseBody(files);
        String token = session.getParms().get("token");
        String key = session.getParms().get("key");
        // A missing key or file also answers 401, with the same bad-token body.
        if (token == null || token.isEmpty() || key == null || files.get("file") == null)
        {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json", "{\"error\":\"bad token\"}");
        }
        // A key with slashes makes subfolders, which mkdirs creates.
        File target = new File(dir, "uploads/" + key);
        target.getParentFile().mkdirs();
        // A second upload with the same key replaces the first.
        Files.copy(new File(files.get("file")).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"key\":\"" + key + "\"}");
    }

    /** At most 16 KB a read, 50 ms apart. */
    private static final class Slow extends FilterInputStream
    {
        Slow(InputStream in)
        {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                throw new IOException(e);
            }
            // Reads are capped at 16 KB and each waits 50 ms, so throughput stays near 16 KB × 20
            // = 320 KB/s; an interrupt ends the stream with an IOException.
            return super.read(b, off, Math.min(len, 16 * 1024));
        }
    }
}
