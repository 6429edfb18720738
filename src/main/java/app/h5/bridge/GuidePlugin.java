/*
 * Bridges two guide-page JavaScript actions to the native side. onPrepare registers both with the
 * event filter, and handleEvent turns each one into a post on the default EventBus. Native
 * subscribers then learn that the guide finished loading or that the user went back to home.
 */
package app.h5.bridge;

import audio.EnterHomeEvent;
import audio.GuideLoadedEvent;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class GuidePlugin extends H5SimplePlugin {

    public static final String[] EVENT_ACTIONS = {"guide.loadFinish", "guide.back"};

    @Override
    public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        if (Intrinsics.areEqual(h5Event.getAction(), "guide.loadFinish")) {
            EventBus.getDefault().post(new GuideLoadedEvent());
            return true;
        } else if (Intrinsics.areEqual(h5Event.getAction(), "guide.back")) {
            EventBus.getDefault().post(new EnterHomeEvent());
            return true;
        } else {
            // Every branch returns true, including unmatched actions, and nothing is ever sent
            // back to the page.
            return true;
        }
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        h5EventFilter.addAction("guide.loadFinish");
        h5EventFilter.addAction("guide.back");
    }
}
