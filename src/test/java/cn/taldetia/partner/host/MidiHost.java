/*
 * Emulates the system MIDI service for Robolectric runs. install registers a reflective
 * IMidiManager proxy as the MIDI binder service and drops earlier devices; usb and bluetooth build
 * devices, and plug and unplug change the list and tell every registered listener. When the app
 * opens a device, the service hands it the device's IMidiDeviceServer proxy, whose port calls
 * create a FIFO per port and return the app's descriptor: an input port is drained by a daemon
 * reader that splits framework packets into messages for received, and send packs a message with
 * the framework's own packData and writes it into every open output port. synth and report read
 * the native synth state once the app has created its synth.
 */
package cn.taldetia.partner.host;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import app.midi.MidiRouter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of android.media.midi, which Robolectric does not shadow: the system's MIDI service (IMidiManager)
 * and the devices plugged into it. The framework's own MidiManager, MidiDevice and ports run over it; each
 * port is a named pipe (FIFO), carrying the framework's packets, so what the app sends reaches the device
 * ({@link Device#received}) and what the device sends ({@link Device#send}) reaches the app's receivers.
 * The service is process-wide, as on a phone: listeners stay registered across runs, devices are reset.
 * Also reads the synth's own state (libfluidsynth stand-in, stubs/native/fluidsynth.c).
 */
public final class MidiHost
{
    /**
     * Plugged devices in plug order; getDevices and the open calls search it.
     */
    private static final List<Device> devices = new ArrayList<>();
    /**
     * Not cleared by install, so a MidiManager made in an earlier run keeps hearing plugs and
     * unplugs.
     */
    private static final List<IMidiDeviceListener> listeners = new ArrayList<>();
    /**
     * Never reset, so device ids keep rising across runs in one JVM and stay unique.
     */
    private static int nextId = 1;
    /**
     * The state report last printed; report prints only a change from it.
     */
    private static String lastState;

    private MidiHost() { }

    /** The synth's state (notes sounding, changed programs and controllers), or null with no synth. */
    private static native String synthState();

    /** The synth's state once the app has made its synth (which loads the library), else null. */
    public static String synth()
    {
        // Checking isInitialized does not create the synth, so calling this early loads nothing.
        if (!MidiRouter.synthOutput.synthLazy.isInitialized())
        {
            return null;
        }
        // Repeated loadLibrary calls after the first have no further effect.
        System.loadLibrary("fluidsynth");
        return synthState();
    }

    /** After a page call: prints the synth's state when it changed (what reaches a device prints as it comes). */
    public static void report()
    {
        String state = synth();
        if (state != null && !state.equals(lastState))
        {
            System.out.println("synth: " + state);
        }
        // Stored even when null, so a synth that appears later is printed on its first report.
        lastState = state;
    }

    /** The phone has MIDI, and this service; no device is plugged in yet (those of an earlier run are gone). */
    public static void install()
    {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        // Every IMidiManager call the framework's MidiManager makes arrives at service by method
        // name.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, proxy(IMidiManager.class, MidiHost::service));
        // Ports of earlier devices are closed from the device side, which ends their reader
        // threads, before the list is emptied.
        for (Device device : new ArrayList<>(devices))
        {
            device.closePorts();
        }
        devices.clear();
        lastState = null;
    }

    /** A USB MIDI device with one port each way. */
    public static Device usb(String manufacturer, String product, String serial)
    {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, manufacturer);
        properties.putString(MidiDeviceInfo.PROPERTY_PRODUCT, product);
        properties.putString(MidiDeviceInfo.PROPERTY_SERIAL_NUMBER, serial);
        // PROPERTY_NAME joins manufacturer and product, e.g. "Taldetia Keys 61".
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, manufacturer + " " + product);
        return new Device(MidiDeviceInfo.TYPE_USB, properties);
    }

    /** A BLE MIDI device: opened through openBluetoothDevice by its BluetoothDevice. */
    public static Device bluetooth(BluetoothDevice bluetoothDevice)
    {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, bluetoothDevice.getName());
        // The BluetoothDevice itself is stored, and openBluetoothDevice matches a request against
        // it with equals.
        properties.putParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE, bluetoothDevice);
        return new Device(MidiDeviceInfo.TYPE_BLUETOOTH, properties);
    }

    /** Plugs the device in; registered listeners hear of it, as the service tells them. */
    public static void plug(Device device)
    {
        devices.add(device);
        // Listeners are walked over a copy because a callback may register or unregister one.
        for (IMidiDeviceListener listener : new ArrayList<>(listeners))
        {
            // A listener that throws surfaces as a RuntimeException and the rest are not told.
            call(() -> listener.onDeviceAdded(device.info));
        }
    }

    /** Unplugs the device: its ports close on the device's side, then the listeners hear of it. */
    public static void unplug(Device device)
    {
        // Ports close before listeners hear of the removal, so the app sees its ports end first.
        devices.remove(device);
        device.closePorts();
        for (IMidiDeviceListener listener : new ArrayList<>(listeners))
        {
            call(() -> listener.onDeviceRemoved(device.info));
        }
    }

    private static Object service(String method, Object[] args) throws Exception
    {
        switch (method)
        {
            case "getDevices":
                // A plain stand-in: a BLE MIDI device is reached by openBluetoothDevice only, never listed.
                return devices.stream().filter(d -> d.info.getType() != MidiDeviceInfo.TYPE_BLUETOOTH).map(d -> d.info).toArray(MidiDeviceInfo[]::new);
            case "registerListener":
                // The listener is the second argument; one registered twice is held twice, and
                // unregister removes one copy.
                listeners.add((IMidiDeviceListener) args[1]);
                return null;
            case "unregisterListener":
                listeners.remove(args[1]);
                return null;
            case "openDevice":
                // Matched by id; an unknown id opens nothing and the callback gets a null server.
                Device device = find(d -> d.info.getId() == ((MidiDeviceInfo) args[1]).getId());
                ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(device == null ? null : device.server, new Binder());
                return null;
            case "openBluetoothDevice":
                Device bluetooth = find(d -> args[1].equals(d.info.getProperties().getParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE)));
                ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(bluetooth == null ? null : bluetooth.server, new Binder());
                return null;
            default:
                // Every other service call returns null.
                return null;
        }
    }

    /**
     * The first plugged device that passes the test, or null.
     */
    private static Device find(Predicate<Device> test)
    {
        return devices.stream().filter(test).findFirst().orElse(null);
    }

    /**
     * The body of a proxied binder: method name and arguments in, result out.
     */
    interface Body
    {
        Object call(String method, Object[] args) throws Exception;
    }

    interface RemoteCall
    {
        void run() throws Exception;
    }

    /**
     * Rethrows any checked exception of the call as an unchecked RuntimeException.
     */
    private static void call(RemoteCall call)
    {
        try
        {
            call.run();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** A binder interface answered by body; asBinder is a plain local binder. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Body body)
    {
        Binder binder = new Binder();
        // asBinder always returns the same binder; Object methods such as equals and hashCode run
        // on body itself; a call without arguments gets an empty array instead of null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, args) ->
                m.getName().equals("asBinder") ? binder : m.getDeclaringClass() == Object.class ? m.invoke(body, args)
                        : body.call(m.getName(), args == null ? new Object[0] : args));
    }

    /** A MIDI device: its info as the service lists it, its ports, what it received from the app. */
    public static final class Device
    {
        /**
         * One port each way, named "in" and "out", with the next id from nextId.
         */
        public final MidiDeviceInfo info;
        /** Each message the app sent to the device's input ports, in order. */
        public final List<byte[]> received = new ArrayList<>();
        /**
         * The server the app gets when it opens this device; its calls go to serve.
         */
        final IMidiDeviceServer server = proxy(IMidiDeviceServer.class, this::serve);
        /** The device's side of each open port, by the app's port token. */
        private final Map<Object, Closeable> ports = new HashMap<>();
        /**
         * For each output port, the device's writable end of its FIFO and a probe opened for
         * reading on the same FIFO.
         */
        private final Map<RandomAccessFile, FileInputStream> toApp = new HashMap<>();

        Device(int type, Bundle properties)
        {
            info = ReflectionHelpers.callConstructor(MidiDeviceInfo.class, ClassParameter.from(int.class, type),
                    ClassParameter.from(int.class, nextId++), ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1),
                    ClassParameter.from(String[].class, new String[]{"in"}), ClassParameter.from(String[].class, new String[]{"out"}),
                    ClassParameter.from(Bundle.class, properties), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(int.class, MidiDeviceInfo.PROTOCOL_UNKNOWN));
        }

        /** The device sends a message: it reaches the receivers connected to the app's open output ports. */
        public void send(int... message) throws Exception
        {
            byte[] data = new byte[message.length];
            for (int i = 0; i < message.length; i++)
            {
                // Ints are cut to bytes, so 0x90 and 144 give the same byte.
                data[i] = (byte) message[i];
            }
            byte[] packet = new byte[1024];
            // packData wraps the data in the framework's packet layout with a timestamp, the
            // format the app's output port reads; the 1024-byte buffer bounds a packet, framing
            // included.
            int size = ReflectionHelpers.callStaticMethod(Class.forName("android.media.midi.MidiPortImpl"), "packData",
                    ClassParameter.from(byte[].class, data), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, data.length),
                    ClassParameter.from(long.class, System.nanoTime()), ClassParameter.from(byte[].class, packet));
            // Writes under the device's lock so no port opens or closes mid-loop; with no open
            // output port the message goes nowhere.
            synchronized (this)
            {
                for (RandomAccessFile pipe : toApp.keySet())
                {
                    pipe.write(packet, 0, size);
                }
            }
            // One packet a read: wait until the app's port has taken it.
            for (int i = 0; i < 200 && waiting() > 0; i++)
            {
                Thread.sleep(5);
            }
        }

        /**
         * Bytes still unread in all output FIFOs; a probe only asks available and never reads, so
         * the count falls as the app's ports read.
         */
        private synchronized int waiting() throws IOException
        {
            int bytes = 0;
            for (FileInputStream probe : toApp.values())
            {
                bytes += probe.available();
            }
            return bytes;
        }

        /**
         * Synchronized with send and closePorts, so the port maps change only under the device's
         * lock.
         */
        private synchronized Object serve(String method, Object[] args) throws Exception
        {
            switch (method)
            {
                case "openInputPort":
                {
                    // The app writes packets; a reader on the device's side keeps their data.
                    File fifo = fifo();
                    // The "rw" open comes first: on a FIFO it does not block, and it gives the
                    // write-only open below a reader, so that open returns instead of waiting.
                    RandomAccessFile device = new RandomAccessFile(fifo, "rw");
                    FileOutputStream app = new FileOutputStream(fifo);
                    AtomicBoolean closed = new AtomicBoolean();
                    // Closing marks the port closed and writes a flush byte, which the reader
                    // takes as its cue to stop.
                    ports.put(args[0], () -> { closed.set(true); device.write(2); });
                    Thread reader = new Thread(() -> read(device, closed), "midi-device-" + info.getId());
                    // Daemon, so a reader still waiting on its FIFO does not hold the JVM open.
                    reader.setDaemon(true);
                    reader.start();
                    // The app gets the FIFO's write descriptor and writes its packets there.
                    return app.getFD();
                }
                case "openOutputPort":
                {
                    // The device writes packets; a probe tells when the app has read them.
                    File fifo = fifo();
                    // Again the "rw" open comes first, so it is the writer the read-only opens
                    // below need in order to return.
                    RandomAccessFile device = new RandomAccessFile(fifo, "rw");
                    FileInputStream app = new FileInputStream(fifo);
                    // A second reader on the same FIFO, used only to count unread bytes.
                    FileInputStream probe = new FileInputStream(fifo);
                    toApp.put(device, probe);
                    // Closing drops the pipe from toApp, so send stops writing to it, then closes
                    // both device-side streams.
                    ports.put(args[0], () -> { toApp.remove(device); device.close(); probe.close(); });
                    return app.getFD();
                }
                case "closePort":
                {
                    // An unknown or already closed token is ignored.
                    Closeable port = ports.remove(args[0]);
                    if (port != null)
                    {
                        port.close();
                    }
                    return null;
                }
                case "getDeviceInfo":
                    return info;
                default:
                    return null;
            }
        }

        /**
         * Keeps the data of each packet the app writes: [1][data][8-byte timestamp], or [2] for a flush. A pipe
         * may hand over several packets at once; a packet's data is whole MIDI messages, up to where a zero timestamp
         * (what MidiReceiver.send gives) is followed by the next packet or the end. The flush that closePort writes, after the app's last
         * packet, ends the reader, which then closes the device's side.
         */
        private void read(RandomAccessFile pipe, AtomicBoolean closed)
        {
            // One read takes up to 64 KB, which may hold several packets.
            byte[] buffer = new byte[65536];
            try (pipe)
            {
                int count;
                // Ends when read returns -1 at the end of the stream.
                while ((count = pipe.read(buffer)) > 0)
                {
                    for (int p = 0; p < count; )
                    {
                        // A flush byte is skipped unless the port was marked closed, which makes
                        // it the final one.
                        if (buffer[p] == 2)
                        {
                            if (closed.get())
                            {
                                return;
                            }
                            p++;
                            continue;
                        }
                        // Any other leading byte means the stream is out of step, and the reader
                        // stops.
                        if (buffer[p] != 1)
                        {
                            return;
                        }
                        int end = p + 1;
                        // Walks message by message until 8 zero bytes are followed by a packet
                        // marker; e.g. 1, 90 3C 64, eight zeros, 1, 80 3C 00, eight zeros gives
                        // count 24, end stops at 4, and the first packet's data is 90 3C 64.
                        while (end + 8 < count && !(isZero(buffer, end) && nextPacket(buffer, end + 8)))
                        {
                            end += length(buffer, end);
                        }
                        // With no marker found, the last 8 bytes of the read are the timestamp: a
                        // lone packet 1, 90 3C 64, eight zeros gives count 12 and end 4.
                        end = end + 8 < count ? end : count - 8;
                        keep(Arrays.copyOfRange(buffer, p + 1, end));
                        // The next packet starts after the 8-byte timestamp.
                        p = end + 8;
                    }
                }
            }
            catch (IOException gone)
            {
                // the port closed
            }
        }

        /** The length of the MIDI message at i: a SysEx runs to its F7; a stray data byte is one. */
        private static int length(byte[] b, int i)
        {
            // 80–BF, E0–EF and F2 take 3 bytes; C0–DF, F1 and F3 take 2; F4–FF, real-time
            // included, and data bytes take 1.
            int status = b[i] & 0xFF;
            if (status == 0xF0)
            {
                int end = i;
                // A SysEx without F7 runs to the end of the buffer.
                while (end < b.length - 1 && b[end] != (byte) 0xF7)
                {
                    end++;
                }
                return end - i + 1;
            }
            if (status < 0x80 || status > 0xF3)
            {
                return 1;
            }
            return status >= 0xC0 && status < 0xE0 || status == 0xF1 || status == 0xF3 ? 2 : 3;
        }

        /** A packet starts at i: data or a flush. */
        private static boolean nextPacket(byte[] buffer, int i)
        {
            return buffer[i] == 1 || buffer[i] == 2;
        }

        /**
         * The caller's test end + 8 < count keeps all 8 bytes checked within the data read.
         */
        private static boolean isZero(byte[] buffer, int from)
        {
            for (int i = from; i < from + 8; i++)
            {
                if (buffer[i] != 0)
                {
                    return false;
                }
            }
            return true;
        }

        private void keep(byte[] data)
        {
            // Adds under the list's own lock, since the reader thread adds while another thread
            // may read the list.
            synchronized (received)
            {
                received.add(data);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : data)
            {
                hex.append(String.format(" %02X", b));
            }
            // Prints e.g. "device Taldetia Keys 61 <- 90 3C 64".
            System.out.println("device " + info.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " <-" + hex);
        }

        /** The device's side of every open port closes, as when it is unplugged. */
        synchronized void closePorts()
        {
            // Walks a copy; a close that throws leaves the loop as a RuntimeException before ports
            // is cleared.
            for (Closeable port : new ArrayList<>(ports.values()))
            {
                call(port::close);
            }
            ports.clear();
        }

        private static File fifo() throws Exception
        {
            // createTempFile reserves a unique name; the regular file is deleted so mkfifo can
            // create the FIFO under that name, and deleteOnExit removes it when the JVM ends.
            File fifo = File.createTempFile("midi", ".fifo");
            fifo.delete();
            fifo.deleteOnExit();
            // Needs the mkfifo command on the host; a non-zero exit becomes an IOException.
            if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0)
            {
                throw new IOException("mkfifo " + fifo);
            }
            return fifo;
        }
    }
}
