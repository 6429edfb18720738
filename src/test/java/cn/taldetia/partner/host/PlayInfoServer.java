/*
 * Serves stored play-info replies over HTTP on a loopback port the OS picks. The constructor binds
 * and starts the server, host() gives the URL for the player, and serve() looks each request up in
 * the reply object. Every request to the one known path is added to queries before any failure
 * status or lookup is applied. That lets a run check what the player asked even while failWith
 * makes the server answer with an error.
 */
package cn.taldetia.partner.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local play-info (UPS) server on 127.0.0.1 that a run of the Youku player service points
 * PlayerConfig.setUpsHost at. It answers GET /ups/get.json from the data the run gives it: a JSON
 * object whose keys are video ids and whose values are the replies ({"data": {...}}). An id it does
 * not hold gets the UPS error -3001 in the reply; failWith(status) makes it answer every request
 * with that HTTP status instead. Each query it gets is kept.
 */
public class PlayInfoServer extends NanoHTTPD
{
    /**
     * Thread-safe list because NanoHTTPD calls serve on its own request threads while the run
     * reads it from another. There is one parameter map per request, failed ones included.
     */
    public final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();
    private final JSONObject replies;
    /**
     * Zero means normal answers. It is volatile so a status set from the run's thread is seen by
     * the server threads at their next request.
     */
    private volatile int failStatus;

    public PlayInfoServer(JSONObject replies) throws IOException
    {
        // Port 0 asks the OS for any free port; getListeningPort reports the real one afterwards.
        super("127.0.0.1", 0);
        this.replies = replies;
        // The second argument starts the server on daemon threads, so a server left running does
        // not keep the JVM alive.
        start(SOCKET_READ_TIMEOUT, true);
    }

    public static PlayInfoServer fromFile(Path file) throws IOException
    {
        // The whole file is read as UTF-8 and must hold one JSON object, since its top-level keys
        // are the ids looked up in serve.
        return new PlayInfoServer(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
    }

    /** The address the player's config is given. */
    public String host()
    {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public void failWith(int status)
    {
        failStatus = status;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        if (!"/ups/get.json".equals(session.getUri()))
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        Map<String, String> query = session.getParms();
        queries.add(query);
        if (failStatus != 0)
        {
            // This runs after the query is recorded, so failing requests still show up in queries.
            // The int code is mapped to NanoHTTPD's status through Status.lookup.
            return newFixedLengthResponse(Response.Status.lookup(failStatus), MIME_PLAINTEXT, "failing");
        }
        // vid wins when present and non-empty, otherwise showid is used. For example, vid= with
        // showid=abc looks up "abc". With neither, id is null, nothing is found, and the note
        // reads "no video null".
        String id = query.get("vid") != null && !query.get("vid").isEmpty() ? query.get("vid") : query.get("showid");
        Object reply = replies.get(id);
        if (reply == null)
        {
            // Builds {"data":{"error":{"code":-3001,"note":"no video <id>"}}}, the same envelope
            // shape as stored replies. It is sent with HTTP 200, so the player meets the error
            // inside the body rather than as a transport failure.
            JSONObject error = new JSONObject();
            error.put("code", -3001);
            error.put("note", "no video " + id);
            JSONObject data = new JSONObject();
            data.put("error", error);
            JSONObject none = new JSONObject();
            none.put("data", data);
            reply = none;
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", JSON.toJSONString(reply));
    }
}
