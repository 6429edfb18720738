/*
 * Captures 16-bit PCM on its own thread in 10 ms frames, converts each frame to floats for a
 * BufferProcessor, and can also append the raw bytes to a file. The constructor sizes one direct
 * buffer, builds the converter over that buffer, and creates the AudioRecord with gain control and
 * echo cancellation when the device offers them. startRecording starts the thread. run then reads
 * frames until stopRecord sets the stop flag. Afterwards it stops and releases the AudioRecord,
 * closes the file and notifies the listener.
 */
package app.pitch;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import app.dsp.BufferProcessor;
import app.dsp.FloatBufferSource;
import app.dsp.FloatSamples;
import app.dsp.LevelProcessor;
import app.dsp.ShortToFloatSamples;
import app.util2.SuffixedDateFormat;

public final class PitchRecorder extends Thread implements Stoppable {
  public final int audioFormat;
  public AudioRecord recorder;

  public PitchRecordListener listener;

  @NotNull public RecordState state;
  public final int frameSize;

  public final int recordBufferSize;

  public final ByteBuffer buffer;

  public final int bufferSize;

  public final FloatBufferSource converter;

  public boolean stopRequested;

  public final boolean saveToFile;

  public String outputPath;

  public BufferProcessor processor;

  public final int minBufferSize;

  @SuppressLint("MissingPermission")
  @Override
  public void run() {
    // This local stays Idle, so the finally block always puts the recorder back to Idle.
    RecordState state = RecordState.Idle;
    // Kept here because stopRecord clears the field, and the finally block still releases it.
    BufferProcessor owned = this.processor;
    // A heap copy of each frame, which the file stream needs because the direct buffer has no
    // array to write from.
    byte[] buffer = new byte[this.bufferSize];
    AudioRecord audioRecord = this.recorder;
    if (audioRecord != null) {
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      try {
        audioRecord.startRecording();
        PitchRecordListener listener = this.listener;
        if (listener != null) {
          listener.onRecordStart();
        }

        if (this.saveToFile) {
          // Stored in the field so onRecordFinished can report it; without saving, it stays "".
          this.outputPath = createOutputPath();

          fos = new FileOutputStream(this.outputPath);
          bos = new BufferedOutputStream(fos, 16000);
        }

        // A stopRecord before this still sets the stop flag, as the thread is alive.
        setState(RecordState.Recording);

        // Checked only between reads, so a stop takes effect after the current blocking read
        // returns.
        while (!this.stopRequested) {
          ((Buffer) this.buffer).rewind();
          int read = audioRecord.read(this.buffer, this.bufferSize);

          // AudioRecord.read leaves position and limit unchanged, so limit equals bufferSize, and
          // get copies from the rewound start.
          int limit = this.buffer.limit();
          this.buffer.get(buffer, 0, limit);
          if (bos != null) {
            bos.write(buffer, 0, limit);
          }

          // Gets read's byte count, so the float view is sized from the bytes actually read.
          FloatBuffer samples = this.converter.getBuffer(read);

          // Re-read on every pass because stopRecord clears the field, so samples stop reaching
          // the processor before the loop sees the flag.
          BufferProcessor processor = this.processor;
          if (processor != null) {
            processor.process(samples, 0, samples.limit());
          }
        }
      } catch (Exception e) {
        // Any failure, such as opening the file or writing to it, ends the loop and goes straight
        // to cleanup.
        e.printStackTrace();
      } finally {
        setState(state);
        BufferProcessor processor = owned;

        // Only a LevelProcessor gets release; other processors are just dropped.
        if (processor instanceof LevelProcessor) {
          LevelProcessor levelProcess = (LevelProcessor) processor;
          levelProcess.release();
        }
        this.processor = null;

        try {
          AudioRecord recorder = this.recorder;
          if (recorder != null) {
            recorder.stop();
          }

          recorder = this.recorder;
          if (recorder != null) {
            recorder.release();
          }

          // Close the buffered stream first so its remaining data is flushed to the file
          if (bos != null) {
            bos.close();
          }

          if (fos != null) {
            fos.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        PitchRecordListener listener = this.listener;
        if (listener != null) {
          // Reached even after a failure, so the listener always hears the end of a run that had
          // an AudioRecord.
          listener.onRecordFinished(outputPath);
        }
      }
    }
  }

  /**
   * Only sets a flag, so the loop exits after its current read returns. A recorder whose thread is
   * still starting up is stopped too.
   */
  @Override
  public void stopRecord() {
    // Returns early only for an idle recorder with no live thread, meaning it was never started or
    // has already finished.
    if (state == RecordState.Idle && !isAlive()) {
      return;
    }
    stopRequested = true;
    processor = null;
  }

  public PitchRecorder(
      int sampleRate,
      int audioSource,
      int channelConfig,
      BufferProcessor processor,
      boolean saveToFile) {

    this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    this.processor = processor;
    this.saveToFile = saveToFile;
    this.state = RecordState.Idle;
    this.outputPath = "";

    int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, this.audioFormat);
    this.minBufferSize = minBufferSize;

    // 10 ms frame
    this.frameSize = sampleRate / 100;

    // Two bytes per sample for 16-bit and four for float; at 44100 Hz, frameSize is 441 and
    // bufferSize is 882.
    int bytesPerFrame =
        this.audioFormat != AudioFormat.ENCODING_PCM_16BIT
            ? (this.audioFormat != AudioFormat.ENCODING_PCM_FLOAT ? 0 : this.frameSize * 4)
            : this.frameSize * 2;

    this.bufferSize = bytesPerFrame;
    ByteBuffer bbuf = ByteBuffer.allocateDirect(this.bufferSize);
    bbuf.order(ByteOrder.LITTLE_ENDIAN);
    this.buffer = bbuf;
    // The AudioRecord's internal buffer must be at least the platform minimum while reads still
    // take one frame: 882 against a minimum of 3528 gives 3528. A negative error code from
    // getMinBufferSize leaves bufferSize.
    this.recordBufferSize = Math.max(this.bufferSize, minBufferSize);

    FloatBufferSource converter = null;
    if (this.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
      converter = new ShortToFloatSamples(this.buffer);
    } else if (this.audioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
      converter = new FloatSamples(this.buffer);
    } else {
      // Lets the checked exception leave the constructor without a throws clause.
      throw sneakyThrow(new UnsupportedEncodingException("audioFormat:" + this.audioFormat));
    }

    this.converter = converter;

    AudioRecord recorder =
        new AudioRecord(
            audioSource, sampleRate, channelConfig, this.audioFormat, this.recordBufferSize);

    // Both effects attach to this record's audio session and are enabled only when the device
    // supports them and create returns one.
    if (AutomaticGainControl.isAvailable()) {
      AutomaticGainControl agc = AutomaticGainControl.create(recorder.getAudioSessionId());
      if (agc != null) {
        agc.setEnabled(true);
      }
    }
    if (AcousticEchoCanceler.isAvailable()) {
      AcousticEchoCanceler aec = AcousticEchoCanceler.create(recorder.getAudioSessionId());
      if (aec != null) {
        aec.setEnabled(true);
      }
    }

    this.recorder = recorder;
  }

  public void setState(@NotNull RecordState s) {
    this.state = s;
  }

  public final String createOutputPath() {
    String cachePath = String.format(
      Locale.getDefault(),
      "%s/Record/audio2pitch/",
      Environment.getExternalStorageDirectory().getAbsolutePath());
    File cacheDir = new File(cachePath);
    if (!(cacheDir.exists())) {
      cacheDir.mkdirs();
    }

    return SuffixedDateFormat.formatWithDate(cachePath, "yyyyMMdd_HH_mm_ss", ".data");
  }

  public void startRecording()  {
    // Checks only state, and Thread.start still rejects a second start of this object even after a
    // finished run has set state back to Idle.
    if (!(state == RecordState.Idle)) {
      throw new IllegalStateException("正在录音中");
    } else {

      this.start();
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
