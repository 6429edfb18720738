/*
 * Links the adapter to CitySelectActivity; selectCity casts the adapter's host to this type to
 * reach the activity.
 */
package net.rentarex.city.ui;

import com.mpaas.tinyapi.city.view.CitySelectActivity;

public final class SelectHost implements CityListAdapter.CityListHost {
    public final CitySelectActivity activity;

    public SelectHost(CitySelectActivity activity) {
        this.activity = activity;
    }
}
