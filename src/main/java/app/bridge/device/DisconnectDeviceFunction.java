/*
 * Disconnects the connected device whose address equals the stored one, via a Bluetooth profile
 * proxy and a reflective call to its disconnect(BluetoothDevice) method. A null proxy, a null
 * connected list or no address match all end quietly with Unit.
 */
package app.bridge.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class DisconnectDeviceFunction extends Lambda<Unit> implements Function2<Integer, BluetoothProfile, Unit> {
    public final String address;

    public DisconnectDeviceFunction(String address) {
        super(2);
        this.address = address;
    }

    @Override
    public Unit invoke(Integer profile, BluetoothProfile proxy) {
        try {
            if (proxy != null) {
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                if (connectedDevices != null) {
                    BluetoothDevice device = null;
                    // Linear search keeps the first match; Objects.equals lets a null stored
                    // address match only a candidate whose address is also null.
                    for (BluetoothDevice candidate : connectedDevices) {
                        if (Objects.equals(candidate.getAddress(), address)) {
                            device = candidate;
                            break;
                        }
                    }
                    if (device != null) {
                        // 通过反射调用 profile 代理的 disconnect 方法
                        Method method = proxy.getClass()
                                .getDeclaredMethod("disconnect", BluetoothDevice.class);
                        method.invoke(proxy, device);
                    }
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出反射产生的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
