package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.ypx.imagepicker.bean.ImageItem;

import java.util.List;

/**
 * Picker callback that replies to the page through FindH5Plugin.sendImageResult.
 */
public final class ImagePickCallback extends g.l.a.f.l_2<List<? extends ImageItem>> {

    public final FindH5Plugin picker;

    public final H5BridgeContext bridgeContext;

    public ImagePickCallback(
        FindH5Plugin picker,
        H5BridgeContext bridgeContext
    ) {
        this.picker = picker;
        this.bridgeContext = bridgeContext;
    }

    /**
     * response is not read. sendImageResult always receives k.t.n_2.a_3 with this bridge context.
     */
    @Override public void f(g.l.a.e.c response) {
        FindH5Plugin.sendImageResult(
            picker,
            k.t.n_2.a_3,
            bridgeContext
        );
    }
}
