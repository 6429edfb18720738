/*
 * Connects one fixed Bluetooth device through whichever profile proxy it is handed, by
 * reflectively calling that proxy's connect(BluetoothDevice) method. The profile number only fills
 * the two-argument function shape and plays no part in the call.
 */
package app.bridge.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ConnectDeviceFunction extends Lambda<Unit> implements Function2<Integer, BluetoothProfile, Unit> {
    public final BluetoothDevice device;

    public ConnectDeviceFunction(BluetoothDevice device) {
        super(2);
        this.device = device;
    }

    @Override
    public Unit invoke(Integer profile, BluetoothProfile proxy) {
        try {
            // 通过反射调用 profile 代理的 connect 方法
            Method method = proxy.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            method.invoke(proxy, device);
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
