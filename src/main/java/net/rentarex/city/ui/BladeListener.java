package net.rentarex.city.ui;

import com.mpaas.tinyapi.city.view.BladeView;
import com.mpaas.tinyapi.city.view.CitySelectActivity;

/**
 * Scrolls the activity's city list to the section of the touched index label.
 */
public final class BladeListener implements BladeView.OnLetterSelectedListener {

	public final CitySelectActivity activity;

	public BladeListener(CitySelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterSelected(String letter) {
		Integer position = activity.adapter.positionsByTitle.get(letter);
		if (position != null) {
			activity.list.setSelection(position);
		}
	}
}
