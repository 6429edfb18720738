/*
 * Handles the H5 "popWindow" bridge action by closing the hosting WebActivity. onPrepare registers
 * the action with the event filter. interceptEvent then finds the topmost H5 page through the
 * H5Service and takes its Android context, falling back to the bridge context's activity. It
 * finishes that activity only if it is a WebActivity.
 */
package app.h5;

import android.content.Context;

import cn.taldetia.mpaas.ui.WebActivity;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;

public final class PopWindowPlugin extends H5SimplePlugin {

    /**
     * Action names this plugin handles; onPrepare and interceptEvent repeat the same literal, so
     * all three must change together.
     */
    public static final String[] actions = new String[]{"popWindow"};

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("popWindow");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {

        if ("popWindow".equals(event.getAction())) {
            H5Service h5Service = (H5Service) H5Utils.getExtServiceByInterface(H5Service.class.getName());
            H5Page topPage;

            if (h5Service != null) {
                topPage = h5Service.getTopH5Page();
            } else {
                topPage = null;
            }

            // Prefer the top page's context, fall back to the bridge's activity
            Context activity = null;
            H5Context h5Context;
            if (topPage != null && (h5Context = topPage.getContext()) != null) {
                activity = h5Context.getContext();
            }
            if (activity == null) {
                activity = context != null ? context.getActivity() : null;
            }

            if (activity instanceof WebActivity) {
                ((WebActivity) activity).finish();
                // Returning true marks the event as consumed; any other action, or a host that is
                // not a WebActivity, returns false so other handlers can process it.
                return true;
            }
        }

        return false;
    }

}
