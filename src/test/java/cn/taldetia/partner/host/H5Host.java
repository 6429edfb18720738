/*
 * Prepares the host environment for H5 page runs from system properties. setUp reads -Dupdates and
 * -Dlocation; serve starts an HTTP server over a folder and publishes its URL in
 * H5AppUpdates.SERVER_SETTING, and tearDown stops it and clears that setting. locate feeds a GPS
 * fix to the shadow LocationManager, webIntent builds the launch intent for WebActivity from JSON
 * extras, and tapBack clicks the page's back button.
 */
package cn.taldetia.partner.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import cn.taldetia.mpaas.ui.WebActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.appcenter.H5AppUpdates;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the H5 package jobs, for Start and the tests: the H5 package update server on
 * 127.0.0.1 (-Dupdates=FOLDER: it serves the folder's files, its h5_json.json list and packages, and
 * the setting nebula.update.server points the container at it), the device's location
 * (-Dlocation=LAT,LON), and the intent that opens WebActivity with a page's extras (-Dweb=JSON).
 */
public final class H5Host
{
    /**
     * The one running update server; serve replaces it and tearDown stops it.
     */
    private static NanoHTTPD server;

    /** Reads the options updates and location. */
    public static void setUp() throws IOException
    {
        String updates = System.getProperty("updates");
        if (updates != null)
        {
            serve(new File(updates));
        }
        String location = System.getProperty("location");
        if (location != null)
        {
            // The value must be two comma-separated numbers, e.g. "30.5,114.3"; a missing part or
            // a non-number throws and setUp fails.
            String[] latLon = location.split(",");
            locate(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
    }

    /** Starts the update server on the files of folder and points the container at it. */
    public static void serve(final File folder) throws IOException
    {
        // Port 0 lets the system pick a free port, read back once the server has started.
        server = new NanoHTTPD("127.0.0.1", 0)
        {
            @Override
            public Response serve(IHTTPSession session)
            {
                // The leading slash is dropped so the path is taken relative to the folder.
                File file = new File(folder, session.getUri().substring(1));
                try
                {
                    // Only regular files directly in the folder are served; a path into a
                    // subfolder or out through ".." has a different parent and gets 404.
                    if (file.isFile() && file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile()))
                    {
                        // .json files, such as h5_json.json, go out as JSON and everything else as
                        // a zip.
                        return newFixedLengthResponse(Response.Status.OK, file.getName().endsWith(".json")
                                ? "application/json" : "application/zip", new FileInputStream(file), file.length());
                    }
                }
                catch (IOException e)
                {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.toString());
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
            }
        };
        // 5000 ms socket read timeout, and daemon threads.
        server.start(5000, true);
        // The URL carries the port the server actually bound and ends in "/".
        System.setProperty(H5AppUpdates.SERVER_SETTING, "http://127.0.0.1:" + server.getListeningPort() + "/");
        System.out.println("update server: " + System.getProperty(H5AppUpdates.SERVER_SETTING) + " on " + folder);
    }

    /** Stops the update server, and the setting goes with it. */
    public static void tearDown()
    {
        if (server != null)
        {
            server.stop();
            server = null;
        }
        // Cleared even when no server ran, so no earlier setting survives a run.
        System.clearProperty(H5AppUpdates.SERVER_SETTING);
    }

    /** The device's GPS gives this fix. */
    public static void locate(double latitude, double longitude)
    {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy and the current time make a fresh, precise fix.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** An intent for WebActivity with extras (strings and booleans), as a caller opens a page. */
    public static Intent webIntent(JSONObject extras)
    {
        Bundle bundle = new Bundle();
        for (String key : extras.keySet())
        {
            Object value = extras.get(key);
            // Booleans keep their type; everything else, numbers and nested JSON included, becomes
            // its String.valueOf text, and a null value the string "null".
            if (value instanceof Boolean)
            {
                bundle.putBoolean(key, (Boolean) value);
            }
            else
            {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtras(bundle);
    }

    /** The user taps the page's back button. */
    public static void tapBack(Activity activity)
    {
        System.out.println("tap h5_tf_nav_back");
        // findViewById gives null when the activity's layout lacks this view, and the click then
        // fails.
        activity.findViewById(cn.taldetia.mpaas.R.id.h5_tf_nav_back).performClick();
    }
}
