/*
 * Sets up a Robolectric test device for the page tools and plays the user's part on it. setUp
 * reads system properties, fills an in-memory media store provider, denies permissions, hooks the
 * soft keyboard and may start a local HTTP server, which tearDown stops. act drives each front
 * screen at most once, using the acted field. report prints window and toast changes only when
 * they differ from the last printed state. Screen and Speaker shadow the decor view and
 * MediaPlayer. All state is static, so setUp must run before each run and tearDown after it.
 */
package cn.taldetia.partner.host;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import cn.taldetia.partner.ui.SplashActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.ypx.imagepicker.activity.multi.MultiImagePickerActivity;
import com.ypx.imagepicker.bean.ImageItem;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the page tools (find.*, keyboard, guide): the device's media store, camera app, soft
 * keyboard and speaker, the user's taps in the image picker and on the first-run guide, and a local
 * HTTP server. Options, as system properties:
 * media = a folder whose files go into the media store (images, videos);
 * pick = N (tap the Nth item of the picker) | back (leave it with nothing picked);
 * camera = ok (the camera app returns a photo) | cancel;
 * deny = permissions the device refuses, comma separated (e.g. android.permission.CAMERA);
 * serve = a folder served on http://127.0.0.1:PORT/ (serve.port, 18080 by default); a path that is
 * not a file answers the request back as JSON {method, uri, headers, body};
 * guide = stay (the guide page stays; unset, the user taps its Enter).
 */
public final class PageTools
{
    /**
     * Subtracted from the visible frame's bottom while the keyboard shows, so a frame bottom of
     * 1920 becomes 1320.
     */
    static final int KEYBOARD_HEIGHT = 600;
    /**
     * Set by serve and cleared by tearDown; a later serve call overwrites it.
     */
    static NanoHTTPD server;
    /**
     * The last activity act drove, compared by identity so each screen gets its answer once.
     */
    static Activity acted;
    static Activity top;
    /**
     * Last printed window state and last seen toast, so report prints only changes.
     */
    static String lastWindow;
    static Toast lastToast;

    /** After the device's grants, before the launcher starts. */
    public static void setUp(Application app) throws IOException
    {
        // The fields are static and outlive a run, so they are cleared first.
        acted = top = null;
        Screen.keyboardShown = false;
        lastWindow = null;
        // Takes the current toast as a baseline so report does not reprint a toast shown before
        // this run.
        lastToast = ShadowToast.getLatestToast();
        // Registered before the media folder is read, because addMedia inserts through the content
        // resolver into this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String media = System.getProperty("media");
        // listFiles gives null for a missing path or a non-folder, so an unset or bad media option
        // adds nothing.
        File[] files = media == null ? null : new File(media).listFiles();
        if (files != null)
        {
            // Sorting makes the inserts, and so the row ids, follow file name order whatever order
            // the file system lists them in.
            Arrays.sort(files);
            for (File file : files)
            {
                addMedia(app, file);
            }
        }
        String deny = System.getProperty("deny");
        if (deny != null)
        {
            // For example "android.permission.CAMERA,android.permission.RECORD_AUDIO" denies both
            // names.
            shadowOf(app).denyPermissions(deny.split(","));
        }
        // The input method manager's show and hide calls now set the flag that Screen and report
        // read.
        shadowOf(app.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(PageTools::keyboard);
        String serve = System.getProperty("serve");
        if (serve != null)
        {
            // With serve.port unset the port is 18080; 0 lets serve pick a free one.
            serve(new File(serve), Integer.getInteger("serve.port", 18080));
        }
    }

    public static void tearDown()
    {
        if (server != null)
        {
            server.stop();
            server = null;
        }
    }

    /** A file put into the device's media store, as a camera or a download leaves it. */
    public static Uri addMedia(Application app, File file)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The type comes from the extension: "a.png" gives image/png, and an unknown extension
        // gives null, stored as a null mime type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        // lastModified is in milliseconds and the column holds seconds, so 5500 ms is stored as 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // The provider appends the new row id to this URI and returns it.
        return app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /** Serves dir on 127.0.0.1:port (0: a free port) until tearDown; returns the port. */
    public static int serve(File dir, int port) throws IOException
    {
        server = new NanoHTTPD("127.0.0.1", port)
        {
            @Override
            public Response serve(IHTTPSession session)
            {
                // The request path is resolved under dir, so "/img/a.png" maps to dir/img/a.png.
                File file = new File(dir, session.getUri());
                try
                {
                    // Only a regular file is streamed; folders and missing paths fall through to
                    // the echo.
                    if (file.isFile())
                    {
                        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                                new FileInputStream(file), file.length());
                    }
                    // The body length comes from content-length, 0 when the header is absent;
                    // readFully blocks until that many bytes arrive.
                    byte[] body = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
                    new DataInputStream(session.getInputStream()).readFully(body);
                    JSONObject echo = new JSONObject();
                    echo.put("method", session.getMethod().name());
                    echo.put("uri", session.getUri());
                    echo.put("headers", session.getHeaders());
                    // The body is parsed as JSON text, and an empty body is reported as null.
                    echo.put("body", body.length == 0 ? null : JSON.parse(new String(body, "UTF-8")));
                    // A GET of a non-file answers 404 with the echo, any other method 200; a POST
                    // of {"a":1} to /api returns that object under "body".
                    Response.Status status = session.getMethod() == Method.GET ? Response.Status.NOT_FOUND : Response.Status.OK;
                    return newFixedLengthResponse(status, "application/json", echo.toJSONString());
                }
                catch (IOException e)
                {
                    // A failure reading the file or the body becomes a 500 carrying the exception
                    // text.
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
                }
            }
        };
        // A 5000 ms socket read timeout, and daemon threads so the server never keeps the JVM
        // alive.
        server.start(5000, true);
        System.out.println("serving " + dir + " on http://127.0.0.1:" + server.getListeningPort() + "/");
        // The listening port is read back, giving the real port when 0 was asked.
        return server.getListeningPort();
    }

    /** The user's part on the screen in front, once per screen: the picker, the camera app, the guide. */
    public static void act(Activity activity)
    {
        // top is updated on every call, before the once-only check.
        top = activity;
        // act may be called many times for one screen; a driven or finishing screen is left alone.
        if (activity == acted || activity.isFinishing())
        {
            return;
        }
        if (activity instanceof MultiImagePickerActivity)
        {
            ShadowActivity.IntentForResult camera = null;
            // Drains every pending for-result intent and keeps the last image capture request.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            {
                camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()) ? r : camera;
            }
            // A pending capture reads the camera option, otherwise pick; when it is unset the
            // screen is not marked, so a later call can still drive it.
            String answer = System.getProperty(camera != null ? "camera" : "pick");
            if (answer == null)
            {
                return;
            }
            // Marked before driving, so a nested act call during the tap returns early.
            acted = activity;
            ListView list = findList(activity.getWindow().getDecorView());
            System.out.println(camera != null ? "camera: " + answer : "picker: " + names(list) + ", tap " + answer);
            if (camera != null)
            {
                // A small solid-colour bitmap is returned under the "data" extra, the thumbnail
                // form of a capture result.
                Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.rgb(40, 120, 200));
                // Any answer but "ok" cancels; camera=cancel gives RESULT_CANCELED, still with the
                // photo extra.
                shadowOf(activity).receiveResult(camera.intent, answer.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        new Intent().putExtra("data", photo));
            }
            else if (answer.equals("back"))
            {
                activity.onBackPressed();
            }
            else
            {
                // pick=2 taps position 2, the third item, passing the adapter's view and item id
                // as a real tap would.
                int n = Integer.parseInt(answer);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
            }
        }
        else if (activity instanceof SplashActivity && !"stay".equals(System.getProperty("guide")))
        {
            // Acts only when the top page belongs to this splash screen; otherwise the screen
            // stays unmarked for a later call.
            H5PageImpl page = H5PageImpl.getTopPage();
            if (page != null && page.getActivity() == activity)
            {
                acted = activity;
                System.out.println("guide page: tap Enter");
                // The two events go in this order, load finish then back, the order the printed
                // Enter tap reports.
                for (String action : new String[] {"guide.loadFinish", "guide.back"})
                {
                    System.out.println("page -> {\"action\":\"" + action + "\"}");
                    page.getBridge().sendToNative(new H5Event.Builder().action(action).param(new JSONObject()).build());
                }
            }
        }
    }

    /**
     * Each item is cast to ImageItem, and its path's file name is printed for the picker.
     */
    private static List<String> names(ListView list)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
        {
            names.add(new File(((ImageItem) list.getItemAtPosition(i)).path).getName());
        }
        return names;
    }

    /**
     * Depth-first search in child order that returns the first ListView, or null when there is
     * none.
     */
    private static ListView findList(View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                ListView list = findList(group.getChildAt(i));
                if (list != null)
                {
                    return list;
                }
            }
        }
        return null;
    }

    /** Prints what a page call changed on the window in front (keep-screen-on, status bar, keyboard) and a new toast. */
    public static void report(Activity activity)
    {
        // Compared by identity, so the same toast is printed once.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != lastToast)
        {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        Window window = activity.getWindow();
        // toHexString drops leading zeros, so a colour 0x00123456 prints as "123456" and opaque
        // black as "ff000000".
        String state = "keepScreenOn=" + ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + " statusBarColor=#" + Integer.toHexString(window.getStatusBarColor())
                + " darkStatusBarIcons=" + ((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0)
                + " keyboard=" + Screen.keyboardShown;
        if (!state.equals(lastWindow))
        {
            System.out.println("window: " + state);
            lastWindow = state;
        }
    }

    /**
     * Called by the input method manager shadow on every show and hide.
     */
    static void keyboard(boolean visible)
    {
        Screen.keyboardShown = visible;
    }

    /** The device's screen: while the soft keyboard shows, it covers the bottom of the visible display frame. */
    @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    public static class Screen extends ShadowViewGroup
    {
        static boolean keyboardShown;

        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect outRect)
        {
            super.getWindowVisibleDisplayFrame(outRect);
            // Applied after the superclass fills the real frame, shrinking only its bottom edge.
            outRect.bottom -= keyboardShown ? KEYBOARD_HEIGHT : 0;
        }
    }

    /**
     * The device's speaker: it reads the source's header (WAV, AIFF or AU, from a file or over http) for
     * the duration, and a source it cannot read fails as on a device; prepare() returns prepared and the
     * prepared event reaches the listener through the looper, as on a device.
     */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer
    {
        @Implementation
        protected void setDataSource(String path) throws IOException
        {
            try
            {
                AudioFileFormat format = path.contains("://") ? AudioSystem.getAudioFileFormat(new URL(path))
                        : AudioSystem.getAudioFileFormat(new File(path));
                // Milliseconds are frames times 1000 over the frame rate, so 44100 frames at 44100
                // Hz give 1000; 1000L keeps the product in long.
                int duration = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
                // The info is registered before super.setDataSource, so the shadow has it when it
                // takes the source.
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
            }
            catch (UnsupportedAudioFileException | IOException e)
            {
                // An unreadable or unsupported header is rethrown as the IOException setDataSource
                // declares, as a device player would fail.
                throw new IOException("cannot play " + path + ": " + e.getMessage(), e);
            }
            super.setDataSource(path);
        }

        @Implementation
        protected void prepare()
        {
            // PREPARED is set at once so state checks right after prepare pass; the listener is
            // posted, so it fires only when the looper runs.
            setState(State.PREPARED);
            getHandler().post(this::invokePreparedListener);
        }
    }

    /**
     * The device's media store (authority "media"): one table of files; a row's _data is its file, which
     * openFile opens; an insert without _data gets a new file under the shared Pictures folder.
     */
    public static final class MediaStoreProvider extends ContentProvider
    {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate()
        {
            // An in-memory database, so rows last only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " duration INTEGER, date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0)");
            return true;
        }

        private static String where(Uri uri, String selection)
        {
            // A numeric last segment becomes an id filter: ".../files/7" with "mime_type=?" gives
            // "_id = 7 AND (mime_type=?)".
            String id = uri.getLastPathSegment();
            if (id == null || !id.matches("\\d+"))
            {
                // A URI without a numeric id keeps the caller's selection unchanged, null
                // included.
                return selection;
            }
            return "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Copied so the caller's values are not changed when _data is added.
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.MediaColumns.DATA))
            {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // Only a path is stored, named from nanoTime such as "123456789.jpg"; no file is
                // created here.
                row.put(MediaStore.MediaColumns.DATA, new File(dir, System.nanoTime() + ".jpg").getAbsolutePath());
            }
            // db.insert returns the new row id, or -1 on failure, and that value is appended
            // either way.
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return db.update("files", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return db.delete("files", where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            // The URI's id picks the row, and only its _data column is read.
            try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null))
            {
                if (!c.moveToFirst())
                {
                    throw new FileNotFoundException(uri.toString());
                }
                // parseMode turns a mode string such as "r" or "rw" into open flags for the file
                // at that path.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
    }
}
