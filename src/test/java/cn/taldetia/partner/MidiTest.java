/*
 * Checks how the page's midi.* calls reach sound. With no device they drive the host synth, whose
 * state MidiHost.synth() renders as text. After device.connectMidiDevice they go out as raw MIDI
 * messages to usb1's input port and are recorded in Devices.usb1.received. Each test boots through
 * PageTest.start() and closes the device ports afterwards, so the next test begins with no open
 * device. Expected bytes follow the MIDI status byte layout: the command is in the high nibble and
 * the channel in the low one.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.midi2.MidiDeviceManager;
import cn.taldetia.partner.host.Devices;
import cn.taldetia.partner.host.MidiHost;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's midi.* calls, run as Start runs them: to the synth with no device, else to the open device's input port. */
@RunWith(RobolectricTestRunner.class)
public class MidiTest extends PageTest
{
    @Before
    public void setUp() throws Exception
    {
        start();
    }

    /**
     * Ports are held by the MidiDeviceManager singleton, so a port left open would route the next
     * test's notes to the device instead of the synth.
     */
    @After
    public void closePorts()
    {
        MidiDeviceManager.INSTANCE.closePorts();
    }

    /** The page opens the first USB MIDI device (usb1), as Start does with midi=device. */
    private void connectKeyboard() throws Exception
    {
        call("device.connectMidiDevice", "{\"index\":0}");
    }

    /** The messages that reached usb1's input port, in order. */
    private static List<byte[]> received()
    {
        // Copied while holding the list's lock, so the test reads a fixed snapshot even if
        // messages are still arriving.
        synchronized (Devices.usb1.received)
        {
            return new ArrayList<>(Devices.usb1.received);
        }
    }

    /**
     * Builds a byte array from ints so values above 127 can be written as MIDI writes them; for
     * example, 0x91 (145) casts to the byte -111.
     */
    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void notesPlayInTheSynthWithNoDevice() throws Exception
    {
        call("midi.programChange", "{\"channel\":2,\"program\":40}");
        call("midi.noteOn", "{\"channel\":2,\"note\":60,\"velocity\":100}");
        call("midi.noteOn", "{\"channel\":2,\"note\":64,\"velocity\":100}");
        // The message argument prints the whole synth state when the check fails. Sounding notes
        // are listed as channel:note.
        assertTrue(MidiHost.synth(), MidiHost.synth().startsWith("sounding [ 2:60 2:64 ]"));
        assertTrue(MidiHost.synth(), MidiHost.synth().contains(" ch2 program=40"));
        call("midi.noteOff", "{\"channel\":2,\"note\":60,\"velocity\":0}");
        assertTrue(MidiHost.synth(), MidiHost.synth().startsWith("sounding [ 2:64 ]"));
        call("midi.allNotesOff", "{}");
        assertTrue(MidiHost.synth(), MidiHost.synth().startsWith("sounding [ ]"));
    }

    @Test
    public void notesGoToTheOpenDevice() throws Exception
    {
        connectKeyboard();
        call("midi.noteOn", "{\"channel\":1,\"note\":60,\"velocity\":100}");
        call("midi.noteOff", "{\"channel\":1,\"note\":60,\"velocity\":0}");
        call("midi.programChange", "{\"channel\":1,\"program\":5}");
        List<byte[]> got = received();
        // Channel 1 shows as the low nibble: note on is 0x91, note off is 0x81, and program change
        // is 0xC1 with its single data byte.
        assertArrayEquals(bytes(0x91, 60, 100), got.get(0));
        assertArrayEquals(bytes(0x81, 60, 0), got.get(1));
        assertArrayEquals(bytes(0xC1, 5), got.get(2));
        call("midi.allNotesOff", "{}");
        got = received();
        // allNotesOff sends one message per channel, 16 in all after the three above. Index 18,
        // the last, is channel 15's controller 123 (all notes off) with value 0.
        assertEquals(3 + 16, got.size());
        assertArrayEquals(bytes(0xBF, 123, 0), got.get(18));
    }

    @Test
    public void sendPassesRawBytesAndNeedsTwo() throws Exception
    {
        connectKeyboard();
        call("midi.send", "{\"data\":[144,62,80]}");
        assertArrayEquals(bytes(0x90, 62, 80), received().get(0));
        // A single byte is refused: nothing more reaches the port, and the reply carries the error
        // message checked below.
        call("midi.send", "{\"data\":[144]}");
        assertEquals(1, received().size());
        assertEquals("至少需要2个0~127的数字", JSON.parseObject(toPage.get(toPage.size() - 1))
                .getJSONObject("responseData").getString("errorMessage"));
    }

    @Test
    public void sendWithNoDeviceTakesOnlyControlChangesToTheSynth() throws Exception
    {
        call("midi.send", "{\"data\":[177,7,90]}");
        // 0xB1 (177) is a control change on channel 1 and reaches the synth as cc7=90. 0x91 (145)
        // is a note on and leaves nothing sounding.
        call("midi.send", "{\"data\":[145,62,80]}");
        assertTrue(MidiHost.synth(), MidiHost.synth().startsWith("sounding [ ] "));
        assertTrue(MidiHost.synth(), MidiHost.synth().contains(" ch1 cc7=90"));
    }

    @Test
    public void ledKeyboardGetsItsSysExAndControlChanges() throws Exception
    {
        connectKeyboard();
        call("midi.setLedTemp", "{\"type\":1,\"colors\":[\"#C864FF\",\"#000000\",\"#000000\",\"#000000\",\"#000000\",\"#000000\",\"#FF0000\"]}");
        call("midi.saveLedTemp", "{}");
        call("midi.ledNoteOn", "{\"channel\":3,\"note\":60}");
        call("midi.ledNoteOff", "{\"channel\":3,\"note\":61}");
        call("midi.ledAllNotesOff", "{}");
        List<byte[]> got = received();
        assertArrayEquals(bytes(0xF0, 0x7F, 0x14, 0x06, 15, 5, 72, 100, 127, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 127, 0, 0, 0xF7), got.get(0));
        assertArrayEquals(bytes(0xF0, 0x7F, 0x14, 0x06, 12, 0xF7), got.get(1));
        // ledNoteOn carries its channel and note in a controller 20 message. ledNoteOff sends
        // status 0xB0 whatever channel was asked.
        assertArrayEquals(bytes(0xB3, 20, 60), got.get(2));
        assertArrayEquals(bytes(0xB0, 20, 61), got.get(3));
        assertArrayEquals(bytes(0xF0, 0x7F, 0x14, 0x06, 1, 0xF7), got.get(4));
        call("midi.ledAllNotesOn", "{}");
        got = received();
        // ledAllNotesOn adds 88 messages after the five above. The last, at index 92, is note 108
        // on channel 15.
        assertEquals(5 + 88, got.size());
        assertArrayEquals(bytes(0xBF, 20, 108), got.get(5 + 87));
    }

    @Test
    public void ledNotesOnLightsTheNotesInTheirColours() throws Exception
    {
        connectKeyboard();
        call("midi.ledNotesOn", "{\"21\":\"#FF0000\",\"111\":\"#0000FF\",\"x\":\"#00FF00\"}");
        byte[] got = received().get(0);
        // The first 18 bytes are compared on their own and the colours follow. The total of 26 is
        // those 18, one leading byte, three low-bit bytes for each of the two colours, and the
        // closing 0xF7.
        assertArrayEquals(bytes(0xF0, 0x7F, 0x14, 0x06, 16, 0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1), Arrays.copyOf(got, 18));
        // One pair of colours: a leading byte with red's and blue's high bits, then the low bits of both; "x" is no note.
        assertEquals(26, got.length);
        assertEquals(0x4F, got[18]);
        assertEquals((byte) 0xF7, got[25]);
    }
}
