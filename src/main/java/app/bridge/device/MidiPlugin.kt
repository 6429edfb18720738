/*
 * Translates H5 bridge events into MIDI traffic: onPrepare registers twelve action names, and
 * handleEvent dispatches each one by name to MidiRouter, reading its fields from the event params.
 * Note and program messages go through MidiRouter.instance.output, while LED actions become
 * controller 20 messages or byte lists framed between 240 and 247 and sent raw. No state is kept
 * between events.
 */
package app.bridge.device

import android.graphics.Color
import app.midi.MidiRouter
import app.midi.codec.ColorConverter
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import kotlin.experimental.or

class MidiPlugin: H5SimplePlugin() {
    companion object {
        val SUPPORTED_ACTIONS = arrayOf(
            "midi.noteOn",
            "midi.noteOff",
            "midi.programChange",
            "midi.allNotesOff",
            "midi.send",
            "midi.setLedTemp",
            "midi.saveLedTemp",
            "midi.ledNoteOn",
            "midi.ledNoteOff",
            "midi.ledAllNotesOn",
            "midi.ledAllNotesOff",
            "midi.ledNotesOn",
        )
    }

    /**
     * Returns true for every action, including unmatched ones and a midi.send that reported an
     * error.
     */
    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean = with(event) {
        when(action) {
            "midi.noteOn" -> {
                // Channel, note and velocity are packed in that order into one three-byte array,
                // as in noteOff.
                MidiRouter.instance.output.noteOn(byteArrayOf(
                    param.getByteValue("channel"),
                    param.getByteValue("note"),
                    param.getByteValue("velocity")
                ))
            }
            "midi.noteOff" -> {
                MidiRouter.instance.output.noteOff(byteArrayOf(
                    param.getByteValue("channel"),
                    param.getByteValue("note"),
                    param.getByteValue("velocity")
                ))
            }
            "midi.programChange" -> {
                // The channel is widened to Int for programChange, while the program number stays
                // a byte.
                MidiRouter.instance.output.programChange(param.getByteValue("channel").toInt(), param.getByteValue("program"))
            }
            "midi.allNotesOff" -> {
                MidiRouter.instance.allNotesOff()
            }
            "midi.send" -> {
                // Each JSON element is cast to Int and truncated to a byte, so 300 becomes 44.
                val data = param.getJSONArray("data").map { it as Int }.map { it.toByte() }.toByteArray()
                if (data.size >= 2) {
                    MidiRouter.instance.send(data)
                } else {
                    // Fewer than two bytes are not sent, and the page gets error code -1 instead.
                    context.sendError(-1, "至少需要2个0~127的数字")
                }
            }
            "midi.setLedTemp" -> {
                // Type codes 0 and 1 become 14 and 15, and any other type byte is sent unchanged.
                val type = param.getByteValue("type").let { type ->
                    // 转码到对应的修改项
                    when (type) {
                        (0).toByte() -> (14).toByte()
                        (1).toByte() -> (15).toByte()
                        else -> type
                    }
                }
                val colors = param.getJSONArray("colors").map { it as String }
                check(colors.size == 7) { "必须一次设置7个调色板" }
                // The alpha from parseColor is dropped, and only red, green and blue are kept.
                val rgbs = colors.map(Color::parseColor).map {
                    val r = Color.red(it)
                    val g = Color.green(it)
                    val b = Color.blue(it)
                    intArrayOf(r, g, b)
                }
                // Each channel is split into a top bit and seven low bits so that every data byte
                // stays below 128: r=200, g=100, b=255 gives a first byte of (1 shl 2) or (0 shl
                // 1) or 1 = 5, then 72, 100 and 127.
                val data = rgbs.map { (r, g, b) ->
                    check(r in 0..255) { "r必须是0~255" }
                    check(g in 0..255) { "g必须是0~255" }
                    check(b in 0..255) { "b必须是0~255" }
                    mutableListOf(
                        (((r shr 7) shl 2) or ((g shr 7) shl 1) or (b shr 7)).toByte(),
                        (r and 0x7F).toByte(),
                        (g and 0x7F).toByte(),
                        (b and 0x7F).toByte(),
                    )
                }.flatten().toMutableList()
                // The layout is 240, 127, 20, 6, the type byte, 28 color bytes for the seven
                // colors, then 247, which makes 34 bytes in all.
                val bytes = mutableListOf((240).toByte(), (127).toByte(), (20).toByte(), (6).toByte()).apply {
                    add(type)
                    if (data.isNotEmpty()) {
                        addAll(data)
                    }
                    add((247).toByte())
                }.toByteArray()
                MidiRouter.instance.send(bytes)
            }
            "midi.saveLedTemp" -> {
                // This uses the same header with command byte 12 and no payload.
                val bytes = mutableListOf((240).toByte(), (127).toByte(), (20).toByte(), (6).toByte()).apply {
                    add((12).toByte())
                    add((247).toByte())
                }.toByteArray()
                MidiRouter.instance.send(bytes)
            }
            "midi.ledNoteOn" -> {
                // Controller 20 carries the note number as its value on the channel the page
                // gives.
                MidiRouter.instance.controlChange(param.getByteValue("channel").toInt(), (20).toByte(), param.getByteValue("note"))
            }
            "midi.ledNoteOff" -> {
                MidiRouter.instance.controlChange(0, (20).toByte(), param.getByteValue("note"))
            }
            "midi.ledAllNotesOn" -> {
                (21..108).forEach {
                    // Controller 20 goes out on channel 15 for each note from 21 through 108,
                    // which is 88 messages.
                    MidiRouter.instance.controlChange(15, (20).toByte(), it.toByte())
                }
            }
            "midi.ledAllNotesOff" -> {
                // This uses the same header with command byte 1 and no payload.
                val bytes = mutableListOf((240).toByte(), (127).toByte(), (20).toByte(), (6).toByte()).apply {
                    add((1).toByte())
                    add((247).toByte())
                }.toByteArray()
                MidiRouter.instance.send(bytes)
            }
            "midi.ledNotesOn" -> {
                // Only param keys that parse as integers count, and each such key's string value
                // is its color, so notes and colors stay parallel in key iteration order.
                val notes = mutableListOf<Int>()
                val colors = mutableListOf<String>()
                param.keys.forEach { key ->
                    key.toIntOrNull()?.let {
                        notes.add(it)
                        colors.add(param.getString(key))
                    }
                }
                if (notes.isNotEmpty() && colors.isNotEmpty()) {
                    // For colors [A, B, C], A is held, B yields (A, B), and C, being last and
                    // even-indexed, yields (C, null).
                    var last = ""
                    // Even-indexed colors are held in last and paired with the next odd-indexed
                    // one. An even-indexed color at the end is emitted alone with a null second.
                    val endColors = colors.mapIndexedNotNull { index, color ->
                        if (index % 2 == 0) {
                            if (index == colors.size - 1)
                                return@mapIndexedNotNull Pair(color, null)
                            last = color
                            return@mapIndexedNotNull null
                        }
                        Pair(last, color)
                    }
                    val absNotes = notes.toIntArray()
                    // This is a 13-byte bitmap with seven bits per byte, counted from note 21:
                    // note 60 gives n=39, which sets bit 4 (value 16) in byte 5, and reversing
                    // moves that byte to index 7 so the highest group comes first.
                    val notes = MutableList(13) { 0.toByte() }.apply {
                        absNotes.forEach { note ->
                            val n = note - 21
                            set(n / 7, (1 shl (n % 7)).toByte() or this[n / 7])
                        }
                    }.reversed().toByteArray()

                    // A pair becomes the first color's bytes plus the second color's bytes without
                    // its first byte, with both first bytes merged into one, while a lone color
                    // adds only its own bytes.
                    fun allColorSetter() = endColors.flatMap {
                        mutableListOf<Byte>().apply {
                            addAll(ColorConverter.INSTANCE.toMidiBytes(ColorConverter.INSTANCE.hexToRgb(it.first)))
                            it.second?.run {
                                ColorConverter.INSTANCE.toMidiBytes(ColorConverter.INSTANCE.hexToRgb(this)).let { colorB ->
                                    addAll(colorB.subList(1, colorB.size))
                                    // 第二个颜色的高位合并进首字节
                                    this@apply[0] = this@apply[0] or colorB[0]
                                }
                            }
                        }
                    }

                    // The command 16 message holds the header, the 13 bitmap bytes, the color
                    // bytes, then 247.
                    MidiRouter.instance.send(
                        mutableListOf((240).toByte(), (127).toByte(), (20).toByte(), (6).toByte()).apply {
                            add((16).toByte())
                            val colors = allColorSetter()
                            val data = notes.toList() + colors
                            if (data.isNotEmpty()) {
                                addAll(data)
                            }
                            add((247).toByte())
                        }.toByteArray()
                    )
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Registers the same twelve action names that handleEvent branches on.
     */
    override fun onPrepare(filter: H5EventFilter) {
        filter.addAction("midi.noteOn")
        filter.addAction("midi.noteOff")
        filter.addAction("midi.programChange")
        filter.addAction("midi.allNotesOff")
        filter.addAction("midi.send")
        filter.addAction("midi.setLedTemp")
        filter.addAction("midi.saveLedTemp")
        filter.addAction("midi.ledNoteOn")
        filter.addAction("midi.ledNoteOff")
        filter.addAction("midi.ledAllNotesOn")
        filter.addAction("midi.ledAllNotesOff")
        filter.addAction("midi.ledNotesOn")
    }
}
