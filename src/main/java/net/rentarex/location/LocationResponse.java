/*
 * A location pick's answer, keyed by the request id: whether a place was chosen, and its latitude
 * and longitude.
 */
package net.rentarex.location;

import com.mpaas.tinyapi.ResponseModel;

/**
 * 位置选择响应。
 */
public class LocationResponse extends ResponseModel {
    public LocationResponse(String id) {
        super(id);
    }

    public boolean chosen;
    public double latitude;
    public double longitude;
}
