/*
 * Shows one row with the device's newest last-known fix and answers the location request named by
 * the serviceId extra through LocationRequestProcessor. onCreate reads the extra and the fix once,
 * and the click listener and finish both use those two fields. A tap, when a fix exists, delivers
 * a chosen response with the coordinates and then finishes. finish itself always delivers a bare
 * LocationResponse for the same serviceId before the activity closes.
 */
package net.rentarex.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpaas.commonbiz.R;

/**
 * The location picker that LocationRequestProcessor starts: it shows the device's last known location,
 * which a tap chooses; closing without a choice answers the request as not chosen.
 */
public class LocationSelectActivity extends Activity {
    public String serviceId;
    public Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceId is what keys each response back to its pending request; if the extra is
        // missing it stays null and both kinds of response carry null.
        serviceId = getIntent().getStringExtra("serviceId");
        // Read once here; the row text and the tap handler both use this one value for the life of
        // the screen.
        location = lastKnownLocation(this);
        LinearLayout content = new LinearLayout(this);
        // The LinearLayout is passed only for layout params (attach is false), and the cast
        // requires item_city's root view to be a TextView.
        TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_city, content, false);
        // With no fix the row shows the in-progress string and a tap does nothing; otherwise it
        // shows the two doubles joined by a comma, for example 30.2741, 120.1551.
        row.setText(location == null ? getString(R.string.locate_in_progress) : location.getLatitude() + ", " + location.getLongitude());
        row.setOnClickListener(v -> {
            if (location != null) {
                LocationResponse response = new LocationResponse(serviceId);
                response.chosen = true;
                response.latitude = location.getLatitude();
                response.longitude = location.getLongitude();
                // Delivered before finish(), so the chosen answer reaches the processor ahead of
                // the bare one that finish sends.
                LocationRequestProcessor.getInstance().deliverLocationResponse(response);
                finish();
            }
        });
        content.addView(row);
        setContentView(content);
    }

    /** The device's latest fix among its enabled providers, or null (none, or no location permission). */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers, and the loop keeps the fix with the
            // largest getTime: a gps fix at time 1000 beats a network fix at 900 whichever
            // provider comes first.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from any provider discards every fix found so far and makes the
            // whole lookup return null.
            return null;
        }
        return location;
    }

    @Override
    public void finish() {
        // A request already answered by a tap is gone from the registry, so this answers only a cancel.
        LocationRequestProcessor.getInstance().deliverLocationResponse(new LocationResponse(serviceId));
        super.finish();
    }
}
