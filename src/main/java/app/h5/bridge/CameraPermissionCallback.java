package app.h5.bridge;

import android.app.Activity;
import android.widget.Toast;

import app.h5.ImageLoader;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

import java.util.List;

public final class CameraPermissionCallback implements g.j.a.a.d_2 {

    public final FindH5Plugin plugin;

    public final H5Event event;

    public final H5BridgeContext context;

    public CameraPermissionCallback(FindH5Plugin findH5Plugin, H5Event h5Event, H5BridgeContext h5BridgeContext) {
        this.plugin = findH5Plugin;
        this.event = h5Event;
        this.context = h5BridgeContext;
    }

    @Override
    public final void a(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (!allGranted) {
            Toast.makeText(this.context.getActivity(), "您已拒绝必要权限，将无法拍照", 0).show();
            return;
        }
        FindH5Plugin findH5Plugin = this.plugin;
        H5BridgeContext h5BridgeContext = this.context;
        g.l.a.e.d.b config = new g.l.a.e.d.b();
        config.m = 1;
        config.n = 1;
        config.p = 100;
        config.s = false;
        config.o = false;
        config.q = 2;
        config.r = 0;
        // The same bridge context is handed to the callback, so results reach the page that made
        // the call.
        Activity activity = h5BridgeContext.getActivity();
        g.l.a.b.b(activity, null, false, new g.l.a.a(activity, new ImageLoader(), config, new ImagePickCallback2(findH5Plugin, h5BridgeContext)));
    }
}
