/*
 * Sets up and drives the simulated peripherals of a run. setUp must run first: it detaches
 * activities of earlier runs from the EventBus, installs a fresh MIDI service, plugs the three
 * MIDI devices, and configures the shadow Bluetooth adapter with the BLE keyboard's scan result
 * and the bonded headset behind the Headphones A2DP proxy. act then turns each non-page line of
 * the calls file into a dialog click, a permission denial, a broadcast, an EventBus post, or a
 * MIDI plug, unplug or message. The static fields hold what setUp made, so act and the tests reach
 * the same objects.
 */
package cn.taldetia.partner.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.pitch.AudioCardResetEvent;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The devices around the phone in a run: two USB MIDI devices plugged in (usb1, usb2), a BLE MIDI keyboard
 * advertising (ble), and a bonded Bluetooth headset (headset) whose A2DP profile connects it. Bluetooth is
 * Robolectric's shadows; MIDI is {@link MidiHost}. {@link #act} does what a device or the user does in a run.
 */
public final class Devices
{
    /**
     * Reassigned by each setUp; MidiHost.install drops the service's earlier devices, so the old
     * ones are never listed again.
     */
    public static MidiHost.Device usb1, usb2, ble;
    public static BluetoothDevice keyboard, headset;
    /**
     * The A2DP proxy the adapter hands out; its connected list shows what the app has connected.
     */
    public static Headphones a2dp;

    private Devices() { }

    public static void setUp()
    {
        // Activities of earlier runs in this JVM (never destroyed) hear no hot-plug of this one.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied first because unregister changes the map while it is being walked.
        for (Object subscriber : new ArrayList<>(subscribers.keySet()))
        {
            if (subscriber instanceof Activity)
            {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // install runs before any plug, so the service holds only this run's devices.
        MidiHost.install();
        usb1 = MidiHost.usb("Taldetia", "Keys 61", "K61-0001");
        usb2 = MidiHost.usb("Taldetia", "Pads 16", "P16-0002");
        MidiHost.plug(usb1);
        MidiHost.plug(usb2);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // keyboard is the Bluetooth identity of the BLE MIDI device; ble stores it as
        // PROPERTY_BLUETOOTH_DEVICE, which is how openBluetoothDevice finds it.
        keyboard = bluetoothDevice("C0:11:22:33:44:55", "BLE Keys", BluetoothDevice.DEVICE_TYPE_LE, BluetoothClass.Device.Major.UNCATEGORIZED);
        ble = MidiHost.bluetooth(keyboard);
        MidiHost.plug(ble);
        // A scan result with RSSI -50 makes LE scans report the keyboard until an "away" line
        // clears it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(keyboard, null, -50, 0));

        headset = bluetoothDevice("A0:11:22:33:44:66", "Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The headset is both marked bonded and listed in the adapter's bonded set, so either
        // query finds it.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(headset)));
        a2dp = new Headphones();
        // Requests for the A2DP profile proxy get this Headphones instance.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /**
     * Makes a remote device on the default adapter and gives its shadow a name, a type and a
     * class; BluetoothClass is built by reflection from the class bits.
     */
    private static BluetoothDevice bluetoothDevice(String address, String name, int type, int deviceClass)
    {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(type);
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /**
     * A line of a run's calls file that is not a page call:
     * {"device": "usb1"|"usb2"|"ble", "do": "plug"|"unplug"|"send", "data": [ints]} -- a MIDI device acts;
     * {"device": "ble", "do": "away"} -- the BLE keyboard stops advertising;
     * {"device": "headset", "do": "found"} -- classic discovery finds the headset;
     * {"device": "audioCard", "do": "reset"} -- the sound card is reset;
     * {"user": "choose", "item": n} -- the user picks item n of the dialog showing;
     * {"user": "tap", "button": "positive"|"negative"} -- the user taps a button of the dialog showing;
     * {"user": "deny", "permissions": [...]} -- from now on the device refuses these permissions.
     */
    public static void act(JSONObject line) throws Exception
    {
        // Every line is echoed before it acts, so the log shows the order of events.
        System.out.println("host: " + line.toJSONString());
        String user = line.getString("user");
        if (user != null)
        {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // deny applies whether or not a dialog is showing.
            if (user.equals("deny"))
            {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(line.getJSONArray("permissions").toArray(new String[0]));
            }
            else if (dialog instanceof AlertDialog && dialog.isShowing())
            {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                // The log names the dialog by its title, or by its message when the title is
                // empty, and for choose also lists its items.
                System.out.println("dialog: " + (shown.getTitle().length() > 0 ? shown.getTitle() : shown.getMessage())
                        + (user.equals("choose") ? " " + Arrays.toString(shown.getItems()) : ""));
                if (user.equals("choose"))
                {
                    shown.clickOnItem(line.getIntValue("item"));
                }
                else
                {
                    ((AlertDialog) dialog).getButton("negative".equals(line.getString("button")) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
                }
                // Idling the main looper runs what the click posted, such as the dialog's handlers
                // and toasts, before the toast is read.
                shadowOf(Looper.getMainLooper()).idle();
                // The latest toast may come from an earlier step; it is printed whenever one
                // exists.
                if (ShadowToast.getTextOfLatestToast() != null)
                {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            return;
        }
        String name = line.getString("device");
        if ("headset".equals(name))
        {
            // An ACTION_FOUND broadcast as classic discovery sends it, carrying the headset.
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
            RuntimeEnvironment.getApplication().sendBroadcast(found);
            return;
        }
        if ("audioCard".equals(name))
        {
            // What watches the sound card outside this tree posts its reset.
            EventBus.getDefault().post(new AudioCardResetEvent());
            return;
        }
        // Any name other than usb1 or usb2, including a missing one, acts on ble.
        MidiHost.Device device = "usb1".equals(name) ? usb1 : "usb2".equals(name) ? usb2 : ble;
        // A device line needs "do"; without it the string switch throws NullPointerException.
        switch (line.getString("do"))
        {
            case "plug":
                MidiHost.plug(device);
                break;
            case "unplug":
                MidiHost.unplug(device);
                break;
            case "away":
                // The BLE keyboard stops advertising: scans no longer find it.
                Set<?> adverts = ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
                adverts.clear();
                break;
            default:
                // Every other verb sends the "data" array as one MIDI message; each element must
                // be an Integer.
                device.send(line.getJSONArray("data").stream().mapToInt(o -> (Integer) o).toArray());
        }
    }

    /**
     * The headset's A2DP profile as the system hands it to the app: connect and disconnect (hidden API the app
     * reaches by reflection) link the device and the system broadcasts the ACL change.
     */
    public static final class Headphones implements BluetoothProfile
    {
        /**
         * In connection order; a device connected twice appears twice, and disconnect removes one
         * copy.
         */
        final List<BluetoothDevice> connected = new ArrayList<>();

        /**
         * Always succeeds and broadcasts ACTION_ACL_CONNECTED to the application.
         */
        public boolean connect(BluetoothDevice device)
        {
            connected.add(device);
            broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, device);
            return true;
        }

        public boolean disconnect(BluetoothDevice device)
        {
            connected.remove(device);
            broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device);
            return true;
        }

        private static void broadcast(String action, BluetoothDevice device)
        {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices()
        {
            // A copy, so callers cannot change the proxy's list.
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states)
        {
            // Always empty, whatever states are asked for.
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice device)
        {
            // Connected while the device is still in the connected list.
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(android.os.IBinder service) { }

        @Override
        public void onServiceDisconnected() { }

        @Override
        public BluetoothAdapter getAdapter()
        {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }
}
