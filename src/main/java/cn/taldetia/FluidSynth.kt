package cn.taldetia

import android.content.Context
import java.io.File

class FluidSynth constructor(private val context: Context, private val sf2NameInAssets: String) {

    private var sf2File: File? = null
    /**
     * Loads the native fluidsynth library, which the external functions below need before any
     * call, and gives the synth its sound font: the asset, copied to the app's files once.
     */
    init {
        System.loadLibrary("fluidsynth")
        sf2File = File(context.filesDir, sf2NameInAssets).apply {
            if (!exists()) context.assets.open(sf2NameInAssets).use { input -> outputStream().use { input.copyTo(it) } }
        }
        init(sf2File!!.path)
    }

    external fun init(sf2path: String)
    external fun programChange(channel: Int, programNumber: Int): Boolean
    @Synchronized
    external fun noteOn(channel: Int, key: Int, velocity: Int)
    @Synchronized
    external fun noteOff(channel: Int, key: Int)
    external fun cc(channel: Int, control: Int, value: Int)
}
