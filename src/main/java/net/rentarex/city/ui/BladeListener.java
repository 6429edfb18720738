package net.rentarex.city.ui;

import com.mpaas.tinyapi.city.view.BladeView;
import com.mpaas.tinyapi.city.view.CitySelectActivity;

/**
 * Keeps the activity it was created with; it declares no other members.
 */
public final class BladeListener implements BladeView.a {
	public final CitySelectActivity activity;

	public BladeListener(CitySelectActivity activity) {
		this.activity = activity;
	}

}
