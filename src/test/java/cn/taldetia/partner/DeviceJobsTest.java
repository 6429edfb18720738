/*
 * Runs the program's device jobs through Start from boot and checks what reaches the web page.
 * Each test boots afresh with privacy agreed and talks to the program only through run, which
 * sends one JSON line, a page call with an action or a simulated device or user act, and returns
 * the page messages it caused. Page traffic comes in through a static web observer into toPage;
 * reply and event then check that exactly one message came and unwrap it. MIDI listeners, EventBus
 * subscribers, the activity stack, the cache server and Koin live in statics, so start prunes what
 * earlier runs left and endProcess drops the rest.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;

import app.bridge.device.OpenDeviceSuccessCallback;
import app.midi2.MidiDeviceManager;
import app.util.ActivityStack;
import cn.taldetia.partner.host.Devices;
import cn.taldetia.partner.host.MidiHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5BridgeContextImpl;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.cache.server.ServerConfig;
import timber.log.Timber;

/**
 * The device jobs (issue 7), each run from the start with the devices of Devices.setUp, as Start runs them:
 * the page's device.* calls, USB MIDI hot-plug and incoming MIDI.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest
{
    /**
     * JUnit makes a new instance for each test method, so each test boots its own Start.
     */
    private final Start program = new Start();
    /**
     * Every message the page received, in order, as raw JSON text; run slices it by index.
     */
    private final List<String> toPage = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so endProcess removes the same reference that start added.
     */
    private final Consumer<String> observer = toPage::add;

    @Before
    public void start() throws Exception
    {
        // Added before boot, so messages sent during boot are recorded too.
        H5PageImpl.addWebObserver(observer);
        program.boot(true);
        // Every test begins past the privacy prompt, agreed.
        program.answerPrivacy("agree");
        // Activities of earlier runs in this JVM (never destroyed) are no listeners of this one.
        Object main = program.current.get();
        // retainAll with a one-element list keeps main only if it is already registered and drops
        // every other listener.
        MidiDeviceManager.INSTANCE.getListeners().retainAll(List.of(main));
        // The private typesBySubscriber map is read by reflection; its keys are the objects
        // currently registered.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // Iterates a copy because unregister removes keys from the map being walked.
        for (Object subscriber : new ArrayList<>(subscribers.keySet()))
        {
            // Only objects of the current activity's class other than main are dropped; other
            // subscribers of this run stay registered.
            if (subscriber != main && subscriber.getClass() == main.getClass())
            {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** What a process keeps in statics ends with it. */
    @After
    public void endProcess()
    {
        // Ports closed first so no MIDI device stays open into the next test's boot.
        MidiDeviceManager.INSTANCE.closePorts();
        ActivityStack.activities.clear();
        // Stopped only when a cache server was set in ServerConfig.
        if (ServerConfig.server != null)
        {
            ServerConfig.server.stop();
        }
        H5PageImpl.removeWebObserver(observer);
        // Stopping Koin lets the next boot start a global context again instead of finding one
        // already running.
        GlobalContext.INSTANCE.stopKoin();
        // Removes every logging tree this boot planted, so trees do not pile up across tests.
        Timber.uprootAll();
        // Leaves the JVM with no security manager set for the next test.
        System.setSecurityManager(null);
    }

    /** Sends a page call or a device's act; returns what reached the page meanwhile, as JSON. */
    private List<JSONObject> run(String line) throws Exception
    {
        // Index taken before the call, so the slice below holds exactly what arrived while call
        // ran: 12 messages before and 14 after give the last two.
        int from = toPage.size();
        // Messages that arrive after call returns are not in this result; tests that need them
        // call settle and read toPage directly.
        program.call(JSON.parseObject(line));
        List<JSONObject> sent = new ArrayList<>();
        for (String message : toPage.subList(from, toPage.size()))
        {
            sent.add(JSON.parseObject(message));
        }
        return sent;
    }

    private JSONObject reply(String call) throws Exception
    {
        List<JSONObject> sent = run(call);
        // The message list is the failure text, so an extra or missing message shows up in the
        // report.
        assertEquals(sent.toString(), 1, sent.size());
        return sent.get(0).getJSONObject("responseData");
    }

    /**
     * For messages the program pushes on its own: exactly one, whose func is the event name;
     * returns its param.
     */
    private static JSONObject event(List<JSONObject> sent, String name)
    {
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals(name, sent.get(0).getString("func"));
        return sent.get(0).getJSONObject("param");
    }

    @Test
    public void pageListsConnectsQueriesAndDisconnectsUsbMidiDevices() throws Exception
    {
        // Devices.setUp provides two USB MIDI devices; the second is the one asserted by product
        // name and type 1.
        JSONArray devices = reply("{\"action\":\"device.listMidiDevice\"}").getJSONArray("devices");
        assertEquals(2, devices.size());
        assertEquals("Pads 16", devices.getJSONObject(1).getString("product"));
        assertEquals(1, devices.getJSONObject(1).getIntValue("type"));

        // Index 1 selects the second entry of the list just read.
        assertTrue(reply("{\"action\":\"device.connectMidiDevice\",\"params\":{\"index\":1}}").getBooleanValue("success"));
        JSONObject status = reply("{\"action\":\"device.getMidiDeviceStatus\"}");
        assertTrue(status.getBooleanValue("isConnected"));
        assertEquals("Taldetia Pads 16", status.getString("name"));

        // Status is asked again after disconnecting, and isConnected must then be false.
        assertTrue(reply("{\"action\":\"device.disconnectMidiDevice\"}").getBooleanValue("success"));
        assertFalse(reply("{\"action\":\"device.getMidiDeviceStatus\"}").getBooleanValue("isConnected"));
    }

    @Test
    public void connectWithNoDeviceAnswersFalse() throws Exception
    {
        // Index 2 is past the two listed devices; the reply must be exactly success false with no
        // other field.
        assertEquals("{\"success\":false}", reply("{\"action\":\"device.connectMidiDevice\",\"params\":{\"index\":2}}").toJSONString());
        // An open that fails hands the callback no device.
        H5PageImpl page = (H5PageImpl) ((H5Service) H5Utils.getExtServiceByInterface(H5Service.class.getName())).getTopH5Page();
        // The open callback is called directly with a null device, using a bridge context on the
        // top page, so its answer is the last message the page got.
        new OpenDeviceSuccessCallback(0, new H5BridgeContextImpl(page, new H5Event.Builder().action("device.connectMidiDevice").build())).onDeviceOpened(null);
        assertFalse(JSON.parseObject(toPage.get(toPage.size() - 1)).getJSONObject("responseData").getBooleanValue("success"));

        // With both USB devices gone even index 0 has nothing to open.
        MidiHost.unplug(Devices.usb1);
        MidiHost.unplug(Devices.usb2);
        toPage.clear();
        assertFalse(reply("{\"action\":\"device.connectMidiDevice\",\"params\":{\"index\":0}}").getBooleanValue("success"));
    }

    @Test
    public void scanReportsEachDeviceThenFinishesAndTheBleMidiDeviceConnects() throws Exception
    {
        // The scan's first reply already lists the BLE MIDI device at its head.
        JSONArray first = reply("{\"action\":\"device.scanBleMidiDevice\"}").getJSONArray("list");
        assertEquals("BLE Keys", first.getJSONObject(0).getString("name"));
        // A headset turning up yields two messages: an updated list of two, then a final one with
        // scanFinish true and keepCallback false, which ends the page's callback.
        List<JSONObject> sent = run("{\"device\":\"headset\",\"do\":\"found\"}");
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(0).getJSONObject("responseData").getJSONArray("list").size());
        assertTrue(sent.get(1).getJSONObject("responseData").getBooleanValue("scanFinish"));
        assertFalse(sent.get(1).getBooleanValue("keepCallback"));

        // After connecting by the MAC seen in the scan, the status carries type 3 and that same
        // MAC.
        assertTrue(reply("{\"action\":\"device.connectBleMidiDevice\",\"params\":{\"mac\":\"C0:11:22:33:44:55\"}}").getBooleanValue("success"));
        JSONObject status = reply("{\"action\":\"device.getMidiDeviceStatus\"}");
        assertEquals(3, status.getIntValue("type"));
        assertEquals("C0:11:22:33:44:55", status.getString("mac"));
    }

    @Test
    public void scanWithNothingAroundFinishesWithAnEmptyList() throws Exception
    {
        // The BLE device is taken away before scanning, so the scan finds nothing.
        run("{\"device\":\"ble\",\"do\":\"away\"}");
        // Nothing is sent while call runs; the finish comes later, which is why settle runs before
        // the last message is read.
        assertTrue(run("{\"action\":\"device.scanBleMidiDevice\"}").isEmpty());
        program.settle();
        JSONObject finish = JSON.parseObject(toPage.get(toPage.size() - 1)).getJSONObject("responseData");
        assertTrue(finish.getBooleanValue("scanFinish"));
        assertTrue(finish.getJSONArray("list").isEmpty());
    }

    @Test
    public void refusedPermissionsEndTheScanWithAToast() throws Exception
    {
        // The simulated user will deny fine location, so the scan's permission request is refused.
        run("{\"user\":\"deny\",\"permissions\":[\"" + Manifest.permission.ACCESS_FINE_LOCATION + "\"]}");
        assertTrue(run("{\"action\":\"device.scanBleMidiDevice\"}").isEmpty());
        // Tapping the negative button on the dialog that follows ends in the toast asserted below.
        run("{\"user\":\"tap\",\"button\":\"negative\"}");
        assertEquals("您已拒绝必要权限，将无法使用APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBluetoothTheScanAsksToTurnItOn() throws Exception
    {
        // Unsupported Bluetooth ends in the same toast as a disabled adapter, with no page
        // message.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(run("{\"action\":\"device.scanBleMidiDevice\"}").isEmpty());
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheScanAsksToTurnItOn() throws Exception
    {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(run("{\"action\":\"device.scanBleMidiDevice\"}").isEmpty());
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
        // The adapter stays off afterwards: the scan asks the user instead of enabling it.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void pageConnectsListsAndDisconnectsTheBondedHeadset() throws Exception
    {
        // The headset is found by a scan first; it is bonded but not yet connected, so the
        // connected list starts empty.
        run("{\"action\":\"device.scanBleMidiDevice\"}");
        run("{\"device\":\"headset\",\"do\":\"found\"}");
        assertTrue(reply("{\"action\":\"device.getConnectedBluetooth\"}").getJSONArray("list").isEmpty());
        assertTrue(reply("{\"action\":\"device.connectBluetooth\",\"params\":{\"mac\":\"A0:11:22:33:44:66\"}}").getBooleanValue("success"));
        JSONArray connected = reply("{\"action\":\"device.getConnectedBluetooth\"}").getJSONArray("list");
        assertEquals("Headset", connected.getJSONObject(0).getString("name"));
        assertTrue(reply("{\"action\":\"device.disconnectBluetooth\",\"params\":{\"mac\":\"A0:11:22:33:44:66\"}}").getBooleanValue("success"));
        // Checks the A2DP profile from Devices directly, not only the page's answer.
        assertTrue(Devices.a2dp.getConnectedDevices().isEmpty());
    }

    @Test
    public void usbHotPlugOpensOneDeviceOrOffersAChoiceAndTellsThePage() throws Exception
    {
        // Unplugging usb2 leaves usb1 open, and the page hears connected false.
        assertFalse(event(run("{\"device\":\"usb2\",\"do\":\"unplug\"}"), "usbMidiDeviceChange").getBooleanValue("connected"));
        run("{\"device\":\"usb1\",\"do\":\"unplug\"}");
        // With a single device present, plugging opens it without asking and the page hears
        // connected true.
        assertTrue(event(run("{\"device\":\"usb1\",\"do\":\"plug\"}"), "usbMidiDeviceChange").getBooleanValue("connected"));
        assertTrue(MidiDeviceManager.INSTANCE.isDeviceOpen());

        // Several devices: a chooser, closed when a device goes.
        assertTrue(run("{\"device\":\"usb2\",\"do\":\"plug\"}").isEmpty());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, shadowOf(chooser).getItems().length);
        assertFalse(event(run("{\"device\":\"usb2\",\"do\":\"unplug\"}"), "usbMidiDeviceChange").getBooleanValue("connected"));
        assertFalse(chooser.isShowing());
        run("{\"device\":\"usb2\",\"do\":\"plug\"}");
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 opens usb2, closes the chooser and tells the page; the ids are compared
        // to prove which device is current.
        assertTrue(event(run("{\"user\":\"choose\",\"item\":1}"), "usbMidiDeviceChange").getBooleanValue("connected"));
        assertFalse(chooser.isShowing());
        assertEquals(Devices.usb2.info.getId(), MidiDeviceManager.INSTANCE.getCurrentDevice().getInfo().getId());
    }

    @Test
    public void incomingMidiReachesThePageAndSysExDoesNot() throws Exception
    {
        // Connects usb1, the first device, whose data reaches the page with from 1.
        reply("{\"action\":\"device.connectMidiDevice\",\"params\":{\"index\":0}}");
        JSONObject data = event(run("{\"device\":\"usb1\",\"do\":\"send\",\"data\":[144,60,100]}"), "receiveMidiData");
        assertEquals(1, data.getIntValue("from"));
        // 144 arrives as -112, its signed byte value: 144 - 256 = -112.
        assertEquals(JSON.parseArray("[-112,60,100]"), data.getJSONArray("data"));
        // A SysEx message, 240 to 247, sends nothing to the page.
        assertTrue(run("{\"device\":\"usb1\",\"do\":\"send\",\"data\":[240,126,127,6,1,247]}").isEmpty());
    }
}
