/*
 * Registers an H5 plugin class with the mPaaS Nebula container by class name, at "page" scope with
 * no bundle name, for the given bridge event names.
 */
package app.h5.plugin;

import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.mpaas.nebula.adapter.api.MPNebula;

import kotlin.jvm.internal.Intrinsics;

public final class H5PluginRegistry {

    public static final <T extends H5SimplePlugin>
    void registerPlugin(
        final Class<T> clazz, final String[] events
    ) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(events, "events");
        MPNebula.registerH5Plugin(clazz.getName(), null, "page", events);
    }
}
