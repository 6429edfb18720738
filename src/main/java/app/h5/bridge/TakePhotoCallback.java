/*
 * Image picker completion listener bound to one plugin and one bridge context; each request builds
 * its own instance.
 */
package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.util.ArrayList;

public final class TakePhotoCallback implements OnImagePickCompleteListener {

    /**
     * Passed back to the static FindH5Plugin.sendImageResult, which takes the plugin as its first
     * argument.
     */
    public final FindH5Plugin plugin;

    public final H5BridgeContext context;

    public TakePhotoCallback(FindH5Plugin findH5Plugin, H5BridgeContext h5BridgeContext) {
        this.plugin = findH5Plugin;
        this.context = h5BridgeContext;
    }

    /**
     * Forwards the picked ImageItem list with the stored bridge context, so the result reaches the
     * page that asked.
     */
    @Override
    public final void onImagePickComplete(ArrayList<ImageItem> arrayList) {
        FindH5Plugin.sendImageResult(this.plugin, arrayList, this.context);
    }
}
