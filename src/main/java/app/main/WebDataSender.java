/*
 * Runnable that pushes a named event with a JSON payload to the web layer through an H5 bridge. It
 * prefers the activity's top H5 page when that page has a bridge, and otherwise uses the page
 * stored by MainPageListener. It does nothing when neither yields a bridge.
 */
package app.main;

import cn.taldetia.partner.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5Page;

public final class WebDataSender implements Runnable {
    public final MainActivity activity;
    public final String eventName;
    public final JSONObject payload;

    public WebDataSender(MainActivity activity, String eventName, JSONObject payload) {
        this.activity = activity;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final void run() {
        H5Bridge bridge;

        if (activity.getTopH5Page() != null && activity.getTopH5Page().getBridge() != null) {
            H5Page topPage = activity.getTopH5Page();
            if (topPage == null) {
                return;
            }
            bridge = topPage.getBridge();
        } else if (activity.h5Page != null) {
            H5Page h5Page = activity.h5Page;
            if (h5Page == null) {
                return;
            }

            bridge = h5Page.getBridge();
        } else {
            return;
        }

        if (bridge == null) {
            return;

        } else {
            // The third argument, the bridge callback, is null, so no reply from the web side is
            // handled.
            bridge.sendDataWarpToWeb(eventName, payload, null);
        }

    }

}
