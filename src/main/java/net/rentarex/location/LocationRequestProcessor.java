/*
 * Claims only CHOOSE_LOCATION requests and starts LocationSelectActivity for them, carrying the
 * request id. deliverLocationResponse hands the picker's answer to the base class's response
 * handling. One shared processor is kept in a static field.
 */
package net.rentarex.location;

import android.content.Context;
import android.content.Intent;

import net.rentarex.PickerType;
import net.rentarex.Request;
import net.rentarex.RequestProcessor;

/**
 * 位置选择请求处理器: takes CHOOSE_LOCATION requests and starts the location picker.
 */
public class LocationRequestProcessor extends RequestProcessor {
    public static LocationRequestProcessor instance;

    @Override
    public final boolean process(Context context, Request request) {
        // Any other picker type returns false, and nothing is started.
        if (request.options.type != PickerType.CHOOSE_LOCATION) {
            return false;
        }
        Intent intent = new Intent(context, LocationSelectActivity.class);
        // The picker reads this id back and puts it into the response it delivers.
        intent.putExtra("serviceId", request.id);
        context.startActivity(intent);
        return true;
    }

    /**
     * The processor is created on first call. instance is a public field, so it can also be set
     * directly.
     */
    public static LocationRequestProcessor getInstance() {
        if (instance == null) {
            instance = new LocationRequestProcessor();
        }
        return instance;
    }

    public final void deliverLocationResponse(LocationResponse response) {
        super.handleResponse(response);
    }
}
