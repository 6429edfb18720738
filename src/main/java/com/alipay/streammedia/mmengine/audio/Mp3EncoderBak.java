/*
 * Wraps native MP3 encoding methods from the ijkengine-mp3 library. loadLibrariesOnce must load
 * the library before any native call; then audioEncoderInitMp3 configures the encoder,
 * audioEncoder4Mp3 is called per PCM block, audioMp3Flush writes the remaining output and
 * audioEncoderDestory closes the encoder. Native Errors, such as an unloadable library, and
 * negative native return codes are both turned into MMNativeException.
 */
package com.alipay.streammedia.mmengine.audio;

import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.utils.SoLoadLock;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class Mp3EncoderBak
{
  public static final IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
    @Override
    public final void loadLibrary(String libName)
    {
      System.loadLibrary(libName);
    }
  };

  /**
   * Set only after loadLibrary succeeds, so a failed load is retried on the next call; volatile
   * makes the flag visible across threads.
   */
  public static volatile boolean mIsLibLoaded = false;

  public int audioType;

  public int sampleRate;

  public int audioFormat;

  public final Object stateLock = new Object();

  public static void loadLibrariesOnce(IjkLibLoader libLoader) throws MMNativeException
  {
    // Holding the SoLoadLock class lock makes this check-and-load one step relative to any other
    // code that locks the same class.
    synchronized (SoLoadLock.class) {
      if (!mIsLibLoaded) {
        // A null loader falls back to plain System.loadLibrary.
        if (libLoader == null) {
          libLoader = sLocalLibLoader;
        }
        try {
          libLoader.loadLibrary("ijkengine-mp3");
          mIsLibLoaded = true;
        } catch (Error e) {
          throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
        }
      }
    }
  }

  /**
   * Stores the channel count in audioType, which audioEncoder4Mp3 uses to decide on stereo
   * splitting. Returns 0 on every success; failure shows up only as an exception.
   */
  public int audioEncoderInitMp3(AudioRecoderParams params) throws MMNativeException
  {
    try {
      sampleRate = params.getSampleRate();
      audioFormat = params.getFormat();
      audioType = params.getNumberOfChannels();
      lameInit(params.getSampleRate(), params.getNumberOfChannels(),
          params.getEncodeBitRate(), params.getQuality4Mp3());
    } catch (Error e) {
      throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
    }
    return 0;
  }

  /**
   * size counts interleaved samples. Stereo gives size/2 per channel, e.g. 2048 becomes 1024 left
   * plus 1024 right. For stereo, size must be even; samples past size in pBufferPcm are left out.
   */
  public int audioEncoder4Mp3(short[] pBufferPcm, int size, byte[] pEncMp3) throws MMNativeException
  {
    int count = size;
    try {
      if (audioType == 2) {
        // Split interleaved stereo samples into left and right buffers
        count = size / 2;
        short[] left = new short[count];
        short[] right = new short[count];
        int leftCount = 0;
        int rightCount = 0;
        // Even indices go left and odd ones right: for samples [L0,R0,L1,R1], left is [L0,L1] and
        // right is [R0,R1].
        for (int i = 0; i < size; i++) {
          if (i % 2 == 0) {
            left[leftCount++] = pBufferPcm[i];
          } else {
            right[rightCount++] = pBufferPcm[i];
          }
        }
        count = lameEncode(left, right, count, pEncMp3);
      } else {
        // Non-stereo input passes the same buffer as both channels, with size samples per channel.
        count = lameEncode(pBufferPcm, pBufferPcm, size, pEncMp3);
      }

      // A negative native result is an error code and becomes an MMNativeException carrying that
      // code; a non-negative one is returned to the caller.
      if (count < 0) {
        throw new MMNativeException(count);
      }
    } catch (Error e) {
      throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
    }
    return count;
  }

  public void audioEncoderDestory() throws MMNativeException
  {
    try {
      lameClose();
    } catch (Error e) {
      throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
    }
  }

  /**
   * Writes into pEncMp3 through lameFlush and returns its non-negative result; a negative value
   * throws MMNativeException with that code.
   */
  public int audioMp3Flush(byte[] pEncMp3) throws MMNativeException
  {
    try {
      int ret = lameFlush(pEncMp3);
      if (ret < 0) {
        throw new MMNativeException(ret);
      }
      return ret;
    } catch (Error e) {
      throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
    }
  }

  private native int lameEncode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

  private native int lameFlush(byte[] mp3buf);

  private native void lameInit(int sampleRate, int channels, int bitRate, int quality);

  private native void lameClose();

}
