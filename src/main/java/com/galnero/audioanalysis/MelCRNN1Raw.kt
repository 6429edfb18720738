/*
 * Turns streamed audio into piano note events through a native front end and two TensorFlow Lite
 * models. process queues audio natively. Each frame it yields goes through the unmix model, is
 * turned into mel bands natively, then goes through the amt model. Its 88 activations are latched
 * into onsets. Onsets and a copy of the activations go to onEventPack inside a NoteDispatch
 * Runnable, which calls onNote when run. Interpreters, direct buffers and latch state are built
 * once and reused every frame.
 */
package com.galnero.audioanalysis

import android.content.Context
import app.dsp.BufferProcessor
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.MappedByteBuffer
import java.util.LinkedHashMap
import java.util.zip.CRC32
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil

/**
 * onNote receives a millisecond timestamp, two integer codes, a pitch as a float, a zero, a flag
 * set on a frame's last call, and the frame's activations.
 */
class MelCRNN1Raw(context: Context, val onEventPack: (Runnable)->Unit, val onNote: (Long, Int, Int, Float, Float, Boolean, FloatArray) -> Unit): BufferProcessor {
    val context              = context
    val amtPath              = "amt.tflite"
    val pitchCount           = 88
    val amtOutputMap         = LinkedHashMap<Int, ByteBuffer>()
    /**
     * amtOutputs is the same map object as amtOutputMap, so swaps runInference makes in the map
     * reach the interpreter on the next run; the unmix pair works the same way.
     */
    val amtOutputs           = amtOutputMap
    val amtOutputIndices     = intArrayOf(0)
    val activations          = FloatArray(pitchCount)
    /**
     * Frame at which each pitch last reached onsetThreshold; 0 means not held, which works because
     * frameCount is already 1 on the first frame.
     */
    val lastActiveFrame      = LongArray(pitchCount)
    @JvmField var onsetThreshold       = 0.6f
    val unmixPath            = "unmix.tflite"
    val unmixOutputMap       = LinkedHashMap<Int, ByteBuffer>()
    val unmixOutputs         = unmixOutputMap
    val unmixOutputIndices   = intArrayOf(0)
    @JvmField var useInference         = true
    val crc                  = CRC32()
    val amtInterpreter: Interpreter
    val amtInputBuffers: Array<ByteBuffer>
    val amtOutputBuffer: ByteBuffer
    val amtInputFloats: FloatBuffer
    val amtOutputFloats: FloatBuffer
    @JvmField val amtChecksum: Long

    val unmixInterpreter: Interpreter
    val unmixInputBuffers: Array<ByteBuffer>
    val unmixOutputBuffer: ByteBuffer
    val unmixInputFloats: FloatBuffer
    val unmixOutputFloats: FloatBuffer
    @JvmField val unmixChecksum: Long

    init {
        val amtModel: MappedByteBuffer = FileUtil.loadMappedFile(context, amtPath)
        val options      = Interpreter.Options().apply { setNumThreads(1) }
        amtInterpreter   = Interpreter(amtModel, options)
        amtInterpreter.allocateTensors()
        // Sized from tensors after allocateTensors, as direct native-order buffers the interpreter
        // can read.
        amtInputBuffers  = Array(amtInterpreter.inputTensorCount) { i ->
            val tensor = amtInterpreter.getInputTensor(i)
            ByteBuffer.allocateDirect(tensor.numBytes()).order(ByteOrder.nativeOrder())
        }
        val amtOutputCount = amtInterpreter.outputTensorCount
        for (i in 0 until amtOutputCount) {
            val tensor = amtInterpreter.getOutputTensor(i)
            amtOutputMap[i] = ByteBuffer.allocateDirect(tensor.numBytes()).order(ByteOrder.nativeOrder())
        }
        amtInputFloats   = amtInputBuffers[0].asFloatBuffer()
        amtOutputBuffer  = amtOutputs.getValue(amtOutputIndices[0])
        amtOutputFloats  = amtOutputBuffer.asFloatBuffer()
        // Taken after the interpreter is built; it leaves the mapped buffer's position at its end.
        amtChecksum      = checksum(amtModel)

        // Must run before any external function; the first such call is key_peak_reset at the end
        // of init.
        System.loadLibrary("audio_analysis")
        val unmixModel: MappedByteBuffer = FileUtil.loadMappedFile(context, unmixPath)
        unmixInterpreter = Interpreter(unmixModel, options)
        unmixInterpreter.allocateTensors()
        unmixInputBuffers= Array(unmixInterpreter.inputTensorCount) { i ->
            val tensor = unmixInterpreter.getInputTensor(i)
            ByteBuffer.allocateDirect(tensor.numBytes()).order(ByteOrder.nativeOrder())
        }
        val unmixOutputCount = unmixInterpreter.outputTensorCount
        for (i in 0 until unmixOutputCount) {
            val tensor = unmixInterpreter.getOutputTensor(i)
            unmixOutputMap[i] = ByteBuffer.allocateDirect(tensor.numBytes()).order(ByteOrder.nativeOrder())
        }
        unmixInputFloats = unmixInputBuffers[0].asFloatBuffer()
        unmixOutputBuffer= unmixOutputs.getValue(unmixOutputIndices[0])
        unmixOutputFloats= unmixOutputBuffer.asFloatBuffer()
        unmixChecksum    = checksum(unmixModel)

        // Init.
        key_peak_reset()
    }

    external fun setGainLinear(x: Float)
    external fun unmix_to_mel(fft: FloatBuffer, unmix: FloatBuffer, work: FloatBuffer) // writes mel bands into work (the amt input)
    external fun key_peak_reset()
    external fun key_peak_filter(work: FloatBuffer)
    external fun recentPeak(): Float
    external fun enqueueAndProcess(   buf: FloatBuffer, offsetFloatBuf: Int, fltCount: Int): Int
    external fun dequeueOutput(       buf: FloatBuffer, offsetFloatBuf: Int, fltCount: Int): Int
    var frameCount: Long = 0

    class NoteDispatch(
        val pitches: IntArray,
        val owner: MelCRNN1Raw,
        val values: FloatArray?):
            Runnable {
        /**
         * Fixed when the dispatch is built from the already incremented count: frame 10 gives 10 *
         * 1000 * 512 / 16000 = 320 ms, so each frame adds 32 ms.
         */
        val timestampMs: Long = owner.frameCount * 1000 * 512 / 16000

        override fun run() {
            val fallbackValues     = values  ?: owner.emptyValues
            val isEmptyNote        = pitches.isEmpty()
            // A frame with no onsets still makes one call, with codes 1 and 3 and the flag set;
            // pitches [60, 64] make two calls with codes 1 and 1, and only the call for 64 has the
            // flag.
            if (isEmptyNote) owner.onNote(timestampMs, 1, 3, 0f, 0f, true, fallbackValues) else {
                0.until    (pitches.size - 1)   .forEach { owner.onNote(timestampMs, 1, 1, pitches[it].toFloat(), 0f, false, fallbackValues) }
                owner.onNote(timestampMs, 1, 1, pitches[pitches.size - 1].toFloat(), 0f, true,  fallbackValues)
            }
        }
    }

    /**
     * Feeds audio from directBuffer at offset and count to the native processor and handles every frame it outputs.
     * */
    override fun process(directBuffer: FloatBuffer, offset: Int, count: Int) {
        val end = offset + count
        var position = offset
        while (position < end) {
            // Advances by the number of floats enqueueAndProcess reports taking, until all count
            // floats from offset are consumed.
            position += enqueueAndProcess(directBuffer, position, end - position)
            // Drains every finished frame into the unmix input before more audio is fed.
            while (dequeueOutput(unmixInputFloats, 0, unmixInputFloats.capacity()) > 0) {
                frameCount ++
                if (useInference) runInference(unmixInputBuffers, unmixOutputMap, unmixOutputs, unmixOutputIndices, unmixInterpreter)
                else {
                    (unmixOutputFloats as Buffer).rewind()
                    // With inference off, the unmix output is filled with 1f so unmix_to_mel still
                    // gets a full buffer.
                    do { unmixOutputFloats.put(1f) } while (unmixOutputFloats.hasRemaining())
                }
                unmix_to_mel(unmixInputFloats, unmixOutputFloats, amtInputFloats)
                runInference(amtInputBuffers, amtOutputMap, amtOutputs, amtOutputIndices, amtInterpreter)
                // The peak filter runs only when releaseThreshold is -1, which also releases every
                // pitch in the loop below.
                if        (-1f == releaseThreshold) key_peak_filter(amtOutputFloats)
                          (amtOutputFloats as Buffer).rewind(); amtOutputFloats.get(activations) // Rewind and consume.
                          pitchOutput.count = 0
                // Index i is reported as pitch i + 21, so 0 to 87 map to 21 to 108.
                for (i in 0 until pitchCount) {
                    var lastFrame = lastActiveFrame[i]
                    val activation = activations[i]
                    val threshold = releaseThreshold
                    // Release when below the unlatch threshold or held for holdFrames.
                    if (-1f == threshold || activation < threshold || holdFrames <= frameCount - lastFrame) {
                        lastActiveFrame[i] = 0L
                        lastFrame = 0L
                    }
                    // A pitch at 0.7 on frame 5 is reported and stored as 5; at 0.7 on frame 6 it
                    // is neither released (6 - 5 < 3) nor reported again, and moves to 6. It is
                    // reported anew after dropping under releaseThreshold or three frames after
                    // its last onset-level frame.
                    if (onsetThreshold <= activation) {
                        // Only pitches not already held are reported.
                        if (0L == lastFrame) pitchOutput.pitches[pitchOutput.count ++] = i + 21
                        lastActiveFrame[i] = frameCount
                    }
                }
                // Copies out of the reused buffers, so the Runnable keeps this frame's values
                // after the next frame overwrites them.
                val pitches = IntArray(pitchOutput.count) { pitchOutput.pitches[it] }
                onEventPack(NoteDispatch(pitches, this, activations.clone()))
            }
        }
    }

    // Passed to onNote when a dispatch carries no activations.
    val emptyValues = floatArrayOf()
    val pitchOutput = PitchBuffer()
    val holdFrames = 3L
    @JvmField var releaseThreshold = 0.2f
    class PitchBuffer {
        val pitches = IntArray(88); var count = 0 }

    // CRC32 of the whole buffer, read in chunks of up to 4096 bytes.
    fun checksum(buf: ByteBuffer): Long {
        (buf as Buffer).rewind()
        // Uses the shared crc field, reset per call; a 10000-byte buffer is read as 4096, 4096 and
        // 1808 bytes.
        val cap = 4096; val bounce = ByteArray(cap); crc.reset()
        while (buf.remaining() > 0) {
            val r = buf.remaining()
            val consume = if (r > cap) cap else r
            buf.get(bounce, 0, consume); crc.update(bounce, 0, consume)
        }
        return crc.value
    }

    /**
     * process must not run after this, since both interpreters are closed.
     */
    fun close() { amtInterpreter.close(); unmixInterpreter.close() }

    companion object {
        /**
         * Runs one pass; the swap below only reaches the next run because both callers pass
         * outputMap itself as outputs.
         */
        fun runInference( inputBuffers      : Array<ByteBuffer>,
                          outputMap         : MutableMap<Int, ByteBuffer>,
                          outputs           : Map<Int, Any?>,
                          outputIndices     : IntArray,
                          interpreter       : Interpreter) {
            inputBuffers.forEach { (it as Buffer).rewind() }
            outputMap   .values   .forEach     { (it as Buffer).rewind() }

            interpreter.runForMultipleInputsOutputs(inputBuffers, outputs)
            // Input 0 stays; every further input swaps with its paired output for the next run.
            for (i in 1 until inputBuffers.size) {
                val outIdx = outputIndices[i]
                val t = inputBuffers[i]
                val m = outputMap.getValue(outIdx)
                inputBuffers[i]  = m
                outputMap[outIdx] = t
            }
        }
    }
}
