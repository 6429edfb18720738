package app.common.h5.bridge;

import com.alipay.mobile.h5container.api.H5SimplePlugin;

/**
 * The common bridge plugin the Application registers. Its actions are not known, so it registers
 * none and handles none.
 */
public final class CommonBridgePlugin extends H5SimplePlugin {

    public static final String[] pluginActions = new String[0];
}
