/*
 * Registers only "getLocation" in onPrepare, so handleEvent treats every event it receives as that
 * action without checking its name.
 */
package app.common.h5.bridge;

import app.h5.bridge.LocationCallback;

import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

/**
 * The common bridge plugin the Application registers: "getLocation" answers one location fix, or
 * an error code, through LocationCallback.
 */
public final class CommonBridgePlugin extends H5SimplePlugin {

    public static final String[] pluginActions = {"getLocation"};

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // The bridge context goes to LocationCallback, which answers the page later; returning
        // true marks the event as handled now.
        LBSLocationManagerProxy.getInstance().requestLocationUpdates(context.getActivity(), new LocationCallback(context));
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("getLocation");
    }
}
