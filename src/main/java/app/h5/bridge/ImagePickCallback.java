package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Picker callback that replies to the page through FindH5Plugin.sendImageResult.
 */
public final class ImagePickCallback implements OnImagePickCompleteListener2 {

    public final FindH5Plugin plugin;

    public final H5BridgeContext bridgeContext;

    public ImagePickCallback(
        FindH5Plugin plugin,
        H5BridgeContext bridgeContext
    ) {
        this.plugin = plugin;
        this.bridgeContext = bridgeContext;
    }

    /**
     * Forwards the picked items with this bridge context, so the result reaches the page that
     * asked.
     */
    @Override public void onImagePickComplete(ArrayList<ImageItem> items) {
        FindH5Plugin.sendImageResult(plugin, items, bridgeContext);
    }

    /**
     * response is not read. sendImageResult always receives an empty list with this bridge context.
     */
    @Override public void onPickFailed(PickerError response) {
        FindH5Plugin.sendImageResult(
            plugin,
            CollectionsKt.emptyList(),
            bridgeContext
        );
    }
}
