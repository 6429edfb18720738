// Stand-in for ZlwAudioRecorder (com.github.zhaolewei:ZlwAudioRecorder, JitPack only, not served): records
// the microphone with android.media.AudioRecord (16 kHz mono 16-bit) on a worker thread into a file of the
// configured format (MP3 through the jump3r LAME encoder, WAV or raw PCM) in the configured folder.
// States and the finished file are reported on the main thread.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.utils.Logger;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final RecordHelper INSTANCE = new RecordHelper();

    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;

    public static RecordHelper getInstance() {
        return INSTANCE;
    }

    public RecordState getState() {
        return state;
    }

    void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    synchronized void start(RecordConfig config) {
        if (state != RecordState.IDLE && state != RecordState.FINISH) {
            Logger.e(TAG, "状态异常当前状态： %s", state.name());
            return;
        }
        // The stub's RecordConfig keeps the folder null until changeRecordDir, and this stub then
        // writes under the relative path "."; ZlwAudioRecorder's RecordConfig starts with a Record
        // folder on external storage instead.
        File dir = new File(config.getRecordDir() == null ? "." : config.getRecordDir());
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE).format(new Date());
        File file = new File(dir, name + config.getFormat().getExtension());
        setState(RecordState.RECORDING);
        new Thread(() -> record(config, file), "RecordHelper").start();
    }

    synchronized void pause() {
        if (state == RecordState.RECORDING) setState(RecordState.PAUSE);
    }

    synchronized void resume() {
        if (state == RecordState.PAUSE) setState(RecordState.RECORDING);
    }

    synchronized void stop() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) setState(RecordState.STOP);
    }

    private void record(RecordConfig config, File file) {
        int sampleRate = config.getSampleRate();
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord audioRecord = null;
        try (OutputStream out = new FileOutputStream(file)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("AudioRecord not initialized");
            RecordConfig.RecordFormat format = config.getFormat();
            LameEncoder encoder = format == RecordConfig.RecordFormat.MP3 ? new LameEncoder(
                    new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), 32,
                    LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false) : null;
            if (format == RecordConfig.RecordFormat.WAV) out.write(new byte[44]);
            byte[] pcm = new byte[bufferSize];
            byte[] mp3 = encoder == null ? null : new byte[Math.max(encoder.getMP3BufferSize(), bufferSize * 2 + 7200)];
            long dataLength = 0;
            audioRecord.startRecording();
            while (state == RecordState.RECORDING || state == RecordState.PAUSE) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read <= 0 || state != RecordState.RECORDING) continue;
                dataLength += read;
                if (encoder == null) {
                    out.write(pcm, 0, read);
                } else {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                }
            }
            audioRecord.stop();
            if (encoder != null) {
                out.write(mp3, 0, encoder.encodeFinish(mp3));
                encoder.close();
            }
            out.close();
            if (format == RecordConfig.RecordFormat.WAV) writeWavHeader(file, dataLength, sampleRate);
            Logger.i(TAG, "录音结束 file: %s", file.getAbsolutePath());
            mainHandler.post(() -> {
                if (resultListener != null) resultListener.onResult(file);
            });
            setState(RecordState.FINISH);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "录音失败: %s", e.getMessage());
            String message = "录音失败";
            mainHandler.post(() -> {
                if (stateListener != null) stateListener.onError(message);
            });
            setState(RecordState.IDLE);
        } finally {
            if (audioRecord != null) audioRecord.release();
        }
        setState(RecordState.IDLE);
    }

    private static void writeWavHeader(File file, long dataLength, int sampleRate) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(sampleRate));
            wav.writeInt(Integer.reverseBytes(sampleRate * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataLength));
        }
    }

    private void setState(RecordState newState) {
        if (state == newState) return;
        state = newState;
        mainHandler.post(() -> {
            if (stateListener != null) stateListener.onStateChange(newState);
        });
    }
}
