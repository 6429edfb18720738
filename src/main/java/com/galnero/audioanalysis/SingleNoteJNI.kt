/*
 * Exposes native audio_analysis functions on one object; the library loads on first access to any
 * member, and all behavior is native.
 */
package com.galnero.audioanalysis

import java.nio.ByteBuffer
import java.nio.FloatBuffer

object SingleNoteJNI {
   init { System.loadLibrary("audio_analysis") }

   external fun applyGainOnInputBuffer() 
    external fun        setRecordGainDb(gainDb: Float): Float 
    external fun                   init() : Unit   
    external fun                 update() : Unit
    external fun      releaseInputBuffer() : Unit   
    external fun     releaseOutputBuffer() : Unit   
    external fun    recentOutputFrames() :Int 
    external fun   inputRemainCount()    :Int   
    /**
     * Offset and count are in floats of inboundAudio, while the output calls take a capacity in
     * frames.
     */
    external fun         setInputBuffer(
            inboundAudio:                  FloatBuffer,
              floatOffset:                        Int,
              floatCount:                         Int)
    external fun        setOutputBuffer(
            outboundBuffer:                ByteBuffer,
              frameCapacity:                      Int)
    external fun getNoteBufferSize(
              frameCapacity:                      Int): Int
}
