/*
 * Shows a city picker built from intent extras: optional located-city and hot-city sections, then
 * every city grouped under the upper-cased first letter of its pinyin, with a side index of the
 * same letters. onCreate parses and sorts the cities, fills the letter map, and hands one letters
 * list to both the list adapter and the BladeView. Once the views exist, locate can fill the
 * located entry in place. finish reports a not-chosen answer for the request each time it runs.
 */
package com.mpaas.tinyapi.city.view;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mpaas.commonbiz.R;

import net.rentarex.city.CityRequestProcessor;
import net.rentarex.city.CityResponse;
import net.rentarex.city.ui.BladeListener;
import net.rentarex.city.ui.City;
import net.rentarex.city.ui.CityComparator;
import net.rentarex.city.ui.CityListAdapter;
import net.rentarex.city.ui.SelectHost;
import net.rentarex.location.LocationSelectActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The city picker that CityRequestProcessor starts. Its extras: "serviceId" (the request), "cities" and
 * "hotCities" (JSON arrays of cities: name, pinyin, code, latitude, longitude), "showHotCities",
 * "showLocatedCity" and "setLocatedCity" (locate the device and show the nearest city). A tapped city
 * answers the request; closing without one answers it as not chosen.
 */
public class CitySelectActivity extends Activity {
    /**
     * Request id from the "serviceId" extra. It is null if the extra is absent, and it goes into
     * every response this screen sends.
     */
    public String serviceId;
    /**
     * Null unless "showLocatedCity" is set. The adapter keeps this same object, so locate updates
     * its fields instead of replacing it.
     */
    public City locatedCity;
    public CityListAdapter adapter;
    public ListView list;
    public BladeView blade;
    /**
     * Starts empty, so sorting and locate still work when no "cities" extra is given. After
     * onCreate it holds the sorted list.
     */
    private List<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceId = getIntent().getStringExtra("serviceId");
        // Section headers in display order: the current header first, then hot, then the pinyin
        // letters.
        List<String> letters = new ArrayList<>();
        if (getIntent().getBooleanExtra("showLocatedCity", false)) {
            locatedCity = new City();
            // Placeholder text shown until locate finds a city. It stays if locate never runs or
            // finds nothing.
            locatedCity.name = getString(R.string.locate_in_progress);
            letters.add(getString(R.string.current));
        }
        List<City> hotCities = null;
        // The hot section and its header appear only when the flag is set and the JSON is present.
        if (getIntent().getBooleanExtra("showHotCities", false) && getIntent().getStringExtra("hotCities") != null) {
            hotCities = JSON.parseArray(getIntent().getStringExtra("hotCities"), City.class);
            letters.add(getString(R.string.hot));
        }
        if (getIntent().getStringExtra("cities") != null) {
            cities = JSON.parseArray(getIntent().getStringExtra("cities"), City.class);
        }
        // Sorting must come before grouping, because the map below keeps insertion order.
        cities.sort(new CityComparator(this));
        // A LinkedHashMap keeps each letter where the sorted list first reaches it. For example,
        // sorted pinyins beijing then shanghai give the keys B then S.
        Map<String, List<City>> citiesByLetter = new LinkedHashMap<>();
        for (City city : cities) {
            // A null or empty pinyin files the city under "#"; otherwise "shanghai" goes under
            // "S".
            String letter = city.pinyin == null || city.pinyin.isEmpty() ? "#" : city.pinyin.substring(0, 1).toUpperCase();
            citiesByLetter.computeIfAbsent(letter, key -> new ArrayList<>()).add(city);
        }
        letters.addAll(citiesByLetter.keySet());

        adapter = new CityListAdapter(this, locatedCity, hotCities, letters, citiesByLetter);
        adapter.host = new SelectHost(this);
        list = new ListView(this);
        list.setAdapter(adapter);
        blade = new BladeView(this);
        // The blade gets the very list the adapter got, headers included.
        blade.setLetters(letters);
        blade.listener = new BladeListener(this);
        LinearLayout content = new LinearLayout(this);
        content.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The width is 24 dp converted to pixels, so at density 2.0 the blade is 48 px wide. The
        // list's weight of 1 gives it all the remaining width.
        content.addView(blade, new LinearLayout.LayoutParams((int) (24 * getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);
        // This runs last, after the adapter exists, because locate calls notifyDataSetChanged on
        // it. It is skipped when there is no located entry to fill.
        if (locatedCity != null && getIntent().getBooleanExtra("setLocatedCity", false)) {
            locate();
        }
    }

    /** Locates the device (its last known fix) and shows the nearest city of the list as the located one. */
    public void locate() {
        // A null fix leaves nearest null, so nothing changes and the placeholder stays.
        Location location = LocationSelectActivity.lastKnownLocation(this);
        City nearest = null;
        float best = Float.MAX_VALUE;
        for (City city : cities) {
            // Cities lacking either coordinate are skipped.
            if (location != null && city.latitude != null && city.longitude != null) {
                float[] distance = new float[1];
                // distanceBetween writes the distance in meters into distance[0].
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), city.latitude, city.longitude, distance);
                // Strict less-than keeps the earlier city in sorted order when two distances tie.
                if (distance[0] < best) {
                    best = distance[0];
                    nearest = city;
                }
            }
        }
        if (nearest != null) {
            // The fields are copied into the existing object because the adapter holds that
            // reference; assigning nearest to locatedCity would not reach the list.
            locatedCity.name = nearest.name;
            locatedCity.pinyin = nearest.pinyin;
            locatedCity.code = nearest.code;
            locatedCity.latitude = nearest.latitude;
            locatedCity.longitude = nearest.longitude;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // A request already answered by a tap is gone from the registry, so this answers only a cancel.
        CityResponse response = new CityResponse(serviceId);
        response.chosen = false;
        CityRequestProcessor.getInstance().deliverCityResponse(response);
        super.finish();
    }
}
