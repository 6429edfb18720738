package cn.taldetia.partner.host;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import app.midi.MidiRouter;
import app.midi2.MidiDeviceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's MIDI part for the start and the tests (the phone, its MIDI service and a USB keyboard):
 * the phone has MIDI and a system MIDI service with nothing attached; with "device", a USB keyboard with
 * one input port is opened for the app, as the service hands an opened device to it. What reaches the
 * port is written by Android's own MidiInputPort to a file, in its packets: a type byte 1, the data,
 * an 8-byte timestamp (0 here, as the app sends untimed). Also reads the synth's own state (libfluidsynth
 * stand-in, stubs/native/fluidsynth.c).
 */
public final class MidiHost
{
    private static File port;
    private static int printed;
    private static String lastState;

    /** The synth's state (notes sounding, changed programs and controllers), or null with no synth. */
    private static native String synthState();

    /** The synth's state once the app has made its synth (which loads the library), else null. */
    public static String synth()
    {
        if (!MidiRouter.synthOutput.synthLazy.isInitialized())
        {
            return null;
        }
        System.loadLibrary("fluidsynth");
        return synthState();
    }

    /** Before the app's activity starts: the phone's MIDI, and with midi = "device" the keyboard opened. */
    public static void setUp(Application app, String midi) throws Exception
    {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        shadowOf(app).setSystemService(Context.MIDI_SERVICE, new MidiManager(service(IMidiManager.class, null)));
        lastState = null;
        port = null;
        printed = 0;
        if ("device".equals(midi))
        {
            port = File.createTempFile("midi-port", ".bin");
            port.deleteOnExit();
            FileOutputStream out = new FileOutputStream(port);
            Bundle properties = new Bundle();
            properties.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, "Host");
            properties.putString(MidiDeviceInfo.PROPERTY_PRODUCT, "USB LED keyboard");
            MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 1, 1, 0, new String[] {"in"}, new String[0],
                    properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
            Constructor<MidiDevice> open = MidiDevice.class.getDeclaredConstructor(MidiDeviceInfo.class,
                    IMidiDeviceServer.class, IMidiManager.class, IBinder.class, IBinder.class);
            open.setAccessible(true);
            MidiDevice device = open.newInstance(info, service(IMidiDeviceServer.class, out.getFD()),
                    service(IMidiManager.class, null), new Binder(), new Binder());
            MidiDeviceManager.INSTANCE.openPorts(device);
        }
    }

    /** A binder service that answers openInputPort with the port's file and nothing else. */
    private static <T> T service(Class<T> type, Object fd)
    {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName())
            {
                case "asBinder": return binder;
                case "openInputPort": return fd;
                default:
                    Class<?> r = method.getReturnType();
                    return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
            }
        }));
    }

    /** The messages that reached the device's input port since it was plugged in, one byte array each. */
    public static List<byte[]> received() throws IOException
    {
        List<byte[]> packets = new ArrayList<>();
        if (port == null)
        {
            return packets;
        }
        byte[] all = Files.readAllBytes(port.toPath());
        int start = 0;
        while (start < all.length)
        {
            // A packet's data is whole MIDI messages, up to its 8 zero timestamp bytes and the next packet or the end.
            int end = start + 1;
            while (end + 8 < all.length && !(zeros(all, end) && all[end + 8] == 1))
            {
                end += length(all, end);
            }
            packets.add(Arrays.copyOfRange(all, start + 1, Math.min(end, all.length)));
            start = end + 8;
        }
        return packets;
    }

    /** The length of the MIDI message at i: a SysEx runs to its F7; a stray data byte is one. */
    private static int length(byte[] b, int i)
    {
        int status = b[i] & 0xFF;
        if (status == 0xF0)
        {
            int end = i;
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

    private static boolean zeros(byte[] b, int from)
    {
        for (int i = from; i < from + 8; i++)
        {
            if (b[i] != 0)
            {
                return false;
            }
        }
        return true;
    }

    /** After a page call: prints what reached the device, and the synth's state when it changed. */
    public static void report() throws IOException
    {
        List<byte[]> received = received();
        for (byte[] packet : received.subList(printed, received.size()))
        {
            StringBuilder text = new StringBuilder("device <-");
            for (byte b : packet)
            {
                text.append(String.format(" %02X", b));
            }
            System.out.println(text);
        }
        printed = received.size();
        String state = synth();
        if (state != null && !state.equals(lastState))
        {
            System.out.println("synth: " + state);
        }
        lastState = state;
    }
}
