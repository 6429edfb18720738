package app.midi2

/**
 * Key of [MidiDeviceManager.listenersById] for a SysEx id slice: its bytes as two-digit upper-case hex.
 */
fun ByteArray.toListenerId(): String = joinToString("") { String.format("%02X", it) }
