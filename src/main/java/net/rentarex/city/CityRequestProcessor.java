/*
 * Handles city picker requests by starting CitySelectActivity with the request's options as intent
 * extras, keyed to the request id. The activity's list adapter later returns the choice through
 * deliverCityResponse, which reuses the base response matching.
 */
package net.rentarex.city;

import android.content.Context;
import android.content.Intent;

import com.mpaas.tinyapi.city.view.CitySelectActivity;

import net.rentarex.PickerType;
import net.rentarex.Request;
import net.rentarex.RequestProcessor;

/**
 * 城市选择请求处理器。
 */
public class CityRequestProcessor extends RequestProcessor {

	public static CityRequestProcessor instance;

	@Override
	public final boolean process(Context context, Request request) {
		// Any other type breaks out of the block and returns false, so the dispatcher goes on to
		// the next processor.
		chooseCity: {
			if (request.options.type == PickerType.CHOOSE_CITY) {
				// A CHOOSE_CITY request must carry CityRequestOptions, or this cast throws.
				CityRequestOptions options = (CityRequestOptions) request.options;
				Intent intent = new Intent(context, CitySelectActivity.class);
				// The request id travels as serviceId and comes back as the CityResponse id, which
				// is how handleResponse finds the request.
				intent.putExtra("serviceId", request.id);
				intent.putExtra("showHotCities", options.showHotCities);
				intent.putExtra("showLocatedCity", options.showLocatedCity);

				// Null strings are left out of the extras rather than put as null.
				if (options.hotCities != null) {
					intent.putExtra("hotCities", options.hotCities);
				}
				if (options.cities != null) {
					intent.putExtra("cities", options.cities);
				}
				intent.putExtra("setLocatedCity", options.setLocatedCity);

				context.startActivity(intent);
			} else {
				break chooseCity;
			}

			return true;
		}

		return false;
	}

	public static CityRequestProcessor getInstance() {
		if (instance == null) {
			instance = new CityRequestProcessor();
		}

		return instance;
	}

	public final void deliverCityResponse(CityResponse response) {
		super.handleResponse(response);
	}
}
