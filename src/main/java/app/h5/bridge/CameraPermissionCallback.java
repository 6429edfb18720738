/*
 * Handles a permission result. When every requested permission is granted, it opens the camera
 * with a square crop and passes the photo to a TakePhotoCallback built from the same plugin and
 * bridge context. Otherwise it shows a short toast and returns, and the page gets no result.
 */
package app.h5.bridge;

import android.widget.Toast;

import app.h5.ImageLoader;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

import com.permissionx.guolindev.callback.RequestCallback;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;

import java.util.List;

public final class CameraPermissionCallback implements RequestCallback {

    public final FindH5Plugin plugin;

    public final H5Event event;

    public final H5BridgeContext context;

    public CameraPermissionCallback(FindH5Plugin findH5Plugin, H5Event h5Event, H5BridgeContext h5BridgeContext) {
        this.plugin = findH5Plugin;
        this.event = h5Event;
        this.context = h5BridgeContext;
    }

    @Override
    public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        // Only allGranted decides the outcome; the granted and denied lists are never inspected.
        if (!allGranted) {
            Toast.makeText(this.context.getActivity(), "您已拒绝必要权限，将无法拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        CropConfig config = new CropConfig();
        // A 1:1 ratio with circle turned off keeps the crop square, and saveInDCIM(false) keeps
        // the shot out of the DCIM folder.
        config.setCropRatio(1, 1);
        config.setCropRectMargin(100);
        config.saveInDCIM(false);
        config.setCircle(false);
        config.setCropStyle(2);
        config.setCropGapBackgroundColor(0);
        ImagePicker.takePhotoAndCrop(context.getActivity(), new ImageLoader(), config, new TakePhotoCallback(plugin, context));
    }
}
