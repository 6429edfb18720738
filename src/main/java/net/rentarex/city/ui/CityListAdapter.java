/*
 * Flattens a city picker into one list: an optional current-city row, an optional hot-city grid
 * and one section per letter, each a title row followed by city rows. The constructor counts rows
 * and builds the position maps, and getItemViewType and getView use those maps and sectionOffsets
 * to find which title, grid or city a position shows. A tap on a city goes through selectCity,
 * which either asks the host activity to locate again or builds a CityResponse, hands it to
 * CityRequestProcessor and finishes the activity.
 */
package net.rentarex.city.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.commonbiz.R;
import com.mpaas.mas.adapter.api.MPLogger;

import net.rentarex.city.CityRequestProcessor;
import net.rentarex.city.CityResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市列表适配器。
 */
public class CityListAdapter extends BaseAdapter {

    public final Context context;
    public final City currentCity;
    public final List<City> hotCities;
    public final Map<String, List<City>> citiesByLetter;
    /**
     * Title text keyed by the list position of each title row; getItemViewType treats any key here
     * as a title.
     */
    public final Map<Integer, String> titlesByPosition = new HashMap<Integer, String>();
    /**
     * Maps an index label to its title row position; BladeListener scrolls the list to the value
     * found for a touched label. The current and hot sections are keyed by shorter strings than
     * the titles they display.
     */
    public final Map<String, Integer> positionsByTitle = new HashMap<String, Integer>();
    public final List<String> letters;
    /**
     * Total rows, fixed in the constructor; notifyDataSetChanged does not recompute it.
     */
    public int count;
    /**
     * Stays null until set from outside, and while it is null selectCity ignores taps.
     */
    public CityListHost host;
    /**
     * Start position of each letter section's title row, filled in increasing order so that
     * getView can binary-search it.
     */
    public final int[] sectionOffsets;
    /**
     * Width applied to each hot-grid cell's text; 0 keeps the width from the cell layout.
     */
    public int cellWidth = 0;

    /**
     * Marker with no methods; selectCity casts it to SelectHost to reach the activity.
     */
    public static interface CityListHost {
    }

    public CityListAdapter(Context context, City currentCity, List<City> hotCities,
            List<String> letters,
            Map<String, List<City>> citiesByLetter) {
        this.context = context;
        this.currentCity = currentCity;
        this.hotCities = hotCities;
        this.citiesByLetter = citiesByLetter;
        this.letters = letters;
        // Row count example: with a current city, hot cities, A holding 3 cities and B holding 2,
        // c = 2 + 2 + 2 letter titles + 5 cities = 11.
        int c = 0;
        if (this.currentCity != null) {
            c += 2;
        }
        if (this.hotCities != null) {
            c += 2;
        }
        if (this.citiesByLetter != null) {
            c += this.citiesByLetter.keySet().size();
            for (List<City> cities : this.citiesByLetter.values()) {
                c += cities.size();
            }
        }
        this.count = c;
        // Sized as the letters count minus one for each current or hot section present; only
        // letters that have a citiesByLetter entry fill a slot.
        int so = letters.size();
        if (currentCity != null) {
            so--;
        }
        if (hotCities != null) {
            so--;
        }
        sectionOffsets = new int[so];
        // 当前城市与热门城市各占一个标题行和一个内容行，字母分区占一个标题行加其城市数。
        c = 0;
        // Layout for the example above: current title 0, its grid 1, hot title 2, hot grid 3, A
        // title 4 with cities 5 to 7, B title 8 with cities 9 and 10, so sectionOffsets holds 4
        // and 8.
        int idx = 0;
        if (this.currentCity != null) {
            titlesByPosition.put(c, getResources().getString(com.mpaas.commonbiz.R.string.current_city));
            positionsByTitle.put(getResources().getString(com.mpaas.commonbiz.R.string.current), c);
            c += 2;
        }
        if (this.hotCities != null) {
            titlesByPosition.put(c, getResources().getString(com.mpaas.commonbiz.R.string.hot_city));
            positionsByTitle.put(getResources().getString(com.mpaas.commonbiz.R.string.hot), c);
            c += 2;
        }
        // Letters are walked in the order of the letters list, so sections appear in that order
        // and offsets grow; a letter without cities gets no title.
        for (String letter : this.letters) {
            if (this.citiesByLetter.containsKey(letter)) {
                titlesByPosition.put(c, letter);
                positionsByTitle.put(letter, c);
                sectionOffsets[idx] = c;
                idx++;
                c += this.citiesByLetter.get(letter).size();
                c++;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Titles are type 0, grids (current city or hot cities) are type 1, and single city rows
        // are type 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The title check comes first; the grid checks below match only position 1 or 3, each just
        // after a title.
        if (this.titlesByPosition.containsKey(position)) {
            return 0;
        }
        if (isHotSection(position)) {
            return 1;
        }
        // With a current city, its one-city grid sits at position 1, under its title.
        if (this.currentCity != null && position == 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; taps are handled by listeners set in getView and
        // buildHotCitiesGrid.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Type 1 holds two different grids (current city and hot cities), so a grid is built anew.
        if (convertView == null || viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            switch (viewType) {
                case 0: {
                    convertView = inflater.inflate(R.layout.item_section, parent, false);
                    CityViewHolder viewHolder = new CityViewHolder();
                    viewHolder.label = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(viewHolder);
                    break;
                }
                case 2: {
                    convertView = inflater.inflate(R.layout.item_city, parent, false);
                    CityViewHolder viewHolder = new CityViewHolder();
                    viewHolder.label = (TextView) convertView.findViewById(R.id.city);
                    convertView.setTag(viewHolder);
                    break;
                }
                case 1: {
                    convertView = buildHotCitiesGrid(parent,
                            isHotSection(position) ? hotCities : Collections.singletonList(currentCity));
                    break;
                }
            }
        }
        switch (viewType) {
            case 0: {
                String title = this.titlesByPosition.get(position);
                CityViewHolder viewHolder = (CityViewHolder) convertView.getTag();
                viewHolder.label.setText(title);
                break;
            }
            case 2: {
                // For a miss, Arrays.binarySearch returns -(insertion point) - 1, so -k - 1 - 1
                // indexes the section whose title comes before this row. With offsets 4 and 8,
                // position 6 gives k = -2, index 0, so = 4 and idx = 6 - 4 - 1 = 1, the second
                // city of A.
                int k = Arrays.binarySearch(sectionOffsets, position);
                City city = null;
                if (k < 0) {
                    int so = sectionOffsets[-k - 1 - 1];
                    int idx = position - so - 1;
                    MPLogger.debug("Adapter",
                            "pos " + position + " section " + so + " idx " + idx);
                    List<City> citiesByIdx = citiesByLetter.get(titlesByPosition.get(so));
                    city = citiesByIdx.get(idx);
                }
                // city stays null when the position equals a section start exactly, and the view
                // is then returned without text or listener.
                if (city == null) {
                    return convertView;
                }
                CityViewHolder viewHolder = (CityViewHolder) convertView.getTag();
                viewHolder.label.setText(city.name);
                City finalCity = city;
                // The listener is set again on each bind, so a recycled row answers for the city
                // it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCity(CityListAdapter.this, finalCity);
                    }

                });
                break;
            }

            case 1: {
                // Reaches the first cell of the grid built from the current city and sets its
                // name; hot grid cells already got their text in buildHotCitiesGrid.
                if (this.currentCity != null && position == 1) {
                    TextView textView = (TextView) ((GridLayout) convertView
                            .findViewById(R.id.gridLayout)).getChildAt(0)
                            .findViewById(
                                    R.id.text);
                    textView.setText(this.currentCity.name);
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Strings come from this named bundle's resources rather than from the adapter's context; the
     * constructor reads section titles and index labels from it.
     */
    public static Resources getResources() {
        return LauncherApplicationAgent.getInstance().getBundleContext()
                .getResourcesByBundle("com-mpaas-mpaasadapter-commonbiz");
    }

    public final View buildHotCitiesGrid(ViewGroup parent, List<City> cities) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View convertView = inflater.inflate(R.layout.item_hotcities, parent, false);
        GridLayout gridLayout = (GridLayout) convertView.findViewById(R.id.gridLayout);
        // Three columns, and rows = size / 3 + 1, so 7 cities give 3 rows and 6 cities also give
        // 3.
        gridLayout.setColumnCount(3);
        gridLayout.setUseDefaultMargins(true);
        gridLayout.setRowCount(cities.size() / 3 + 1);
        // Each cell's listener captures its own city, so a tap selects the city shown in that
        // cell.
        for (final City city : cities) {
            View cityView = inflater.inflate(R.layout.item_hot_city, parent, false);
            cityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCity(CityListAdapter.this, city);
                }
            });
            TextView textView = (TextView) cityView.findViewById(R.id.text);
            if (cellWidth != 0) {
                textView.getLayoutParams().width = this.cellWidth;
            }
            textView.setText(city.name);
            gridLayout.addView(cityView);
        }
        return convertView;
    }

    public final boolean isHotSection(int position) {
        if (this.currentCity == null) {
            return this.hotCities != null && position == 1;
        } else {
            return this.hotCities != null && position == 3;
        }
    }

    public static void selectCity(CityListAdapter adapter, City city) {
        // Without a host there is no activity to answer or finish, so the tap is dropped.
        if (adapter.host == null) {
            return;
        }
        SelectHost host = (SelectHost) adapter.host;
        // This is a reference comparison with host.activity.locatedCity. When that city has no code,
        // the tap shows locate_in_progress and calls locate() instead of answering.
        if (city == host.activity.locatedCity && city.code == null) {
            city.name = host.activity.getString(R.string.locate_in_progress);
            host.activity.adapter.notifyDataSetChanged();
            host.activity.locate();
        } else {
            // Delivered under host.activity.serviceId; handleResponse answers only if that matches a
            // registered Request.id.
            CityResponse response = new CityResponse(host.activity.serviceId);
            // The response carries the tapped city; handleResponse then removes the Request and
            // calls its callback once.
            response.chosen = true;
            response.city = city;
            CityRequestProcessor.getInstance().deliverCityResponse(response);
            // The activity closes after delivery whether or not a Request matched.
            host.activity.finish();
        }
    }

    public class CityViewHolder {

        public TextView label;
    }
}
