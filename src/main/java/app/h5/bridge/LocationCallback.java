/*
 * Reports a location lookup to the page. A failure becomes an error carrying the library's error
 * code, and an update is serialized by fastjson into a JSON object and sent as the result. A null
 * bridge context drops both.
 */
package app.h5.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.h5container.api.H5BridgeContext;

public final class LocationCallback implements LBSLocationListener {

    public final H5BridgeContext bridgeContext;

    public LocationCallback(H5BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
    }

    @Override public void onLocationFailed(
        int errorCode
    ) {
        H5BridgeContext bc = bridgeContext;
        if (bc == null) {
            return;
        }
        bc.sendError(errorCode, "失败");
    }

    @Override public void onLocationUpdate(
        final LBSLocation lbsLocation
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lbsLocation, "lbsLocation");
        H5BridgeContext bc = bridgeContext;
        if (bc == null) {
            return;
        }
        // The field names come from LBSLocation's getters as fastjson serializes them.
        JSONObject jsonLbsLocation = (JSONObject) JSON.toJSON(lbsLocation);
        bc.sendBridgeResult(jsonLbsLocation);
    }
}
