package com.galnero.audioanalysis

import android.content.Context
import app.dsp.BufferProcessor
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.LongBuffer
import java.nio.MappedByteBuffer
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.zip.CRC32
import m.c.a.c
import org.tensorflow.lite.NativeInterpreterWrapper
import org.tensorflow.lite.Tensor

class MelCRNN1Raw(context: Context, val onEventPack: (Runnable)->Unit, val onNote: (Long, Int, Int, Float, Float, Boolean, FloatArray) -> Unit): BufferProcessor {
    val context              = context
    val amtPath              = ""
    val pitchCount           = 88
    val amtOutputMap         = LinkedHashMap<Int, ByteBuffer>()
    val amtOutputs           = amtOutputMap
    val amtOutputIndices     = intArrayOf()
    val activations          = FloatArray(pitchCount)
    val lastActiveFrame      = LongArray(pitchCount)
    var onsetThreshold       = 0.6f
    val unmixPath            = ""
    val unmixOutputMap       = LinkedHashMap<Int, ByteBuffer>()
    val unmixOutputs         = unmixOutputMap
    val unmixOutputIndices   = intArrayOf()
    var useInference         = true
    val crc                  = CRC32()
    val amtInterpreter: c
    val amtInputBuffers: Array<ByteBuffer>
    val amtOutputBuffer: ByteBuffer
    val amtInputFloats: FloatBuffer
    val amtOutputFloats: FloatBuffer
    val amtChecksum: Long

    val unmixInterpreter: c
    val unmixInputBuffers: Array<ByteBuffer>
    val unmixOutputBuffer: ByteBuffer
    val unmixInputFloats: FloatBuffer
    val unmixOutputFloats: FloatBuffer
    val unmixChecksum: Long

    init {
        val amtModel: MappedByteBuffer = k.b0.j_2.G(context, amtPath)
        val options      = c.a().apply { a = 1 }
        amtInterpreter   = c(amtModel, options)
        amtInterpreter.a()
        amtInterpreter.b()
        amtInputBuffers  = Array(amtInterpreter.a.f.size) { i ->
            amtInterpreter.b()
            val tensor = amtInterpreter.a.a(i)
            m.c.a.d.a.a.a(tensor.c, tensor.b).a_3
        }
        amtInterpreter.b()
        val amtOutputCount = amtInterpreter.a.g_4.size
        for (i in 0 until amtOutputCount) {
            amtInterpreter.b()
            val tensor = amtInterpreter.a.b(i)
            amtOutputMap[i] = m.c.a.d.a.a.a(tensor.c, tensor.b).a_3
        }
        amtInputFloats   = amtInputBuffers[0].asFloatBuffer()
        amtOutputBuffer  = amtOutputs.getValue(amtOutputIndices[0])
        amtOutputFloats  = amtOutputBuffer.asFloatBuffer()
        amtChecksum      = checksum(amtModel)

        System.loadLibrary("audio_analysis")
        val unmixModel: MappedByteBuffer = k.b0.j_2.G(context, unmixPath)
        unmixInterpreter = c(unmixModel, options)
        unmixInterpreter.a()
        unmixInterpreter.b()
        unmixInputBuffers= Array(unmixInterpreter.a.f.size) { i ->
            unmixInterpreter.b()
            val tensor = unmixInterpreter.a.a(i)
            m.c.a.d.a.a.a(tensor.c, tensor.b).a_3
        }
        unmixInterpreter.b()
        val unmixOutputCount = unmixInterpreter.a.g_4.size
        for (i in 0 until unmixOutputCount) {
            unmixInterpreter.b()
            val tensor = unmixInterpreter.a.b(i)
            unmixOutputMap[i] = m.c.a.d.a.a.a(tensor.c, tensor.b).a_3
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
        val timestampMs: Long = owner.frameCount * 1000 * 512 / 16000

        override fun run() {
            val fallbackValues     = values  ?: owner.emptyValues
            val isEmptyNote        = pitches.isEmpty()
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
            position += enqueueAndProcess(directBuffer, position, count)
            while (dequeueOutput(unmixInputFloats, 0, unmixInputFloats.capacity()) > 0) {
                frameCount ++
                if (useInference) runInference(unmixInputBuffers, unmixOutputMap, unmixOutputs, unmixOutputIndices, unmixInterpreter)
                else {
                    (unmixOutputFloats as Buffer).rewind()
                    do { unmixOutputFloats.put(1f) } while (unmixOutputFloats.hasRemaining())
                }
                unmix_to_mel(unmixInputFloats, unmixOutputFloats, amtInputFloats)
                runInference(amtInputBuffers, amtOutputMap, amtOutputs, amtOutputIndices, amtInterpreter)
                if        (-1f == unlatchThreshold) key_peak_filter(amtOutputFloats)
                          (amtOutputFloats as Buffer).rewind(); amtOutputFloats.get(activations) // Rewind and consume.
                          pitchOutput.count = 0
                for (i in 0 until pitchCount) {
                    var lastFrame = lastActiveFrame[i]
                    val activation = activations[i]
                    val threshold = unlatchThreshold
                    // Release when below the unlatch threshold or held for holdFrames.
                    if (-1f == threshold || activation < threshold || holdFrames <= frameCount - lastFrame) {
                        lastActiveFrame[i] = 0L
                        lastFrame = 0L
                    }
                    if (onsetThreshold <= activation) {
                        // Only pitches not already held are reported.
                        if (0L == lastFrame) pitchOutput.pitches[pitchOutput.count ++] = i + 21
                        lastActiveFrame[i] = frameCount
                    }
                }
                val pitches = IntArray(pitchOutput.count) { pitchOutput.pitches[it] }
                onEventPack(NoteDispatch(pitches, this, activations.clone()))
            }
        }
    }

    // Passed to onNote when a dispatch carries no activations.
    val emptyValues = floatArrayOf()
    val pitchOutput = PitchBuffer()
    val holdFrames = 3L
    var unlatchThreshold = 0.2f
    class PitchBuffer {
        val pitches = IntArray(88); var count = 0 }

    // CRC32 of the whole buffer, read in chunks of up to 4096 bytes.
    fun checksum(buf: ByteBuffer): Long {
        (buf as Buffer).rewind()
        val cap = 4096; val bounce = ByteArray(cap); crc.reset()
        while (buf.remaining() > 0) {
            val r = buf.remaining()
            val consume = if (r > cap) cap else r
            buf.get(bounce, 0, consume); crc.update(bounce, 0, consume)
        }
        return crc.value
    }

    companion object {
        fun runInference( inputBuffers      : Array<ByteBuffer>,
                          outputMap         : MutableMap<Int, ByteBuffer>,
                          outputs           : Map<Int, Any?>,
                          outputIndices     : IntArray,
                          interpreter       : c) {
            inputBuffers.forEach { (it as Buffer).rewind() }
            outputMap   .values   .forEach     { (it as Buffer).rewind() }

            interpreter.b()
            val wrapper: NativeInterpreterWrapper = interpreter.a
            wrapper.inferenceDurationNanoseconds = -1L
            if (inputBuffers.isEmpty()) throw IllegalArgumentException("Input error: Inputs should not be null or empty.")
            if (outputs.isEmpty()) throw IllegalArgumentException("Input error: Outputs should not be null or empty.")
            for (i in inputBuffers.indices) wrapper.a(i)
            val needsAllocation = !wrapper.h
            if (needsAllocation) {
                NativeInterpreterWrapper.allocateTensors(wrapper.b, wrapper.a_3)
                wrapper.h = true
            }
            for (i in inputBuffers.indices) {
                val tensor = wrapper.a(i)
                val inputBuffer: ByteBuffer? = inputBuffers[i]
                if (inputBuffer == null) {
                    if (!Tensor.hasDelegateBufferHandle(tensor.a_3)) throw IllegalArgumentException("Null inputs are allowed only if the Tensor is bound to a buffer handle.")
                } else {
                    tensor.g(inputBuffer)
                    val bytes = Tensor.numBytes(tensor.a_3)
                    val capacity = inputBuffer.capacity()
                    if (bytes != capacity) throw IllegalArgumentException(String.format("Cannot copy to a TensorFlowLite tensor (%s) with %d bytes from a Java Buffer with %d bytes.",
                            tensor.e(), bytes, capacity))
                    if (inputBuffer.isDirect && inputBuffer.order() == ByteOrder.nativeOrder())
                        Tensor.writeDirectBuffer(tensor.a_3, inputBuffer)
                    else
                        tensor.a().put(inputBuffer)
                }
            }
            val start = System.nanoTime()
            NativeInterpreterWrapper.run(wrapper.b, wrapper.a_3)
            val duration = System.nanoTime() - start
            if (needsAllocation) {
                wrapper.g_4.forEach { it?.f() }
            }
            for ((outputIndex, output) in outputs) {
                val tensor = wrapper.b(outputIndex)
                if (output == null) {
                    if (!Tensor.hasDelegateBufferHandle(tensor.a_3)) throw IllegalArgumentException("Null outputs are allowed only if the Tensor is bound to a buffer handle.")
                    continue
                }
                tensor.g(output)
                if (output is Buffer) {
                    val numBytes = Tensor.numBytes(tensor.a_3)
                    val capacity = if (output is ByteBuffer) output.capacity() else output.capacity() * tensor.b.a()
                    if (numBytes > capacity) throw IllegalArgumentException(String.format("Cannot copy from a TensorFlowLite tensor (%s) with %d bytes to a Java Buffer with %d bytes.",
                            tensor.e(), numBytes, capacity))
                    when (output) {
                        is ByteBuffer   -> output.put(tensor.a())
                        is FloatBuffer  -> output.put(tensor.a().asFloatBuffer())
                        is LongBuffer   -> output.put(tensor.a().asLongBuffer())
                        is IntBuffer    -> output.put(tensor.a().asIntBuffer())
                        else -> throw IllegalArgumentException("Unexpected output buffer type: $output")
                    }
                } else {
                    val shape = tensor.c(output)
                    if (!Arrays.equals(shape, tensor.c)) throw IllegalArgumentException(String.format("Cannot copy from a TensorFlowLite tensor (%s) with shape %s to a Java object with shape %s.",
                            tensor.e(), Arrays.toString(tensor.c), Arrays.toString(shape)))
                    Tensor.readMultiDimensionalArray(tensor.a_3, output)
                }
            }
            wrapper.inferenceDurationNanoseconds = duration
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
