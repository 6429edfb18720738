/*
 * Runnable that gathers statistics for a finished recording from the encoder's counters and the
 * output file, then submits them under the "video_rec_" benchmark key. The average encode time is
 * recorded whenever frames were encoded, but the report is sent only if the file's video info can
 * be read.
 */
package app.camera.preview;

import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.VideoUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoBenchmark;
import com.alipay.streammedia.mmengine.video.VideoInfo;

import java.io.File;

public class RecordingStatsReporter implements Runnable {
    public final CameraEncoder encoder;

    public RecordingStatsReporter(CameraEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void run() {
        // The positive count guards the division; integer division gives e.g. 900 / 300 = 3.
        if (this.encoder.encodedFrameCount > 0) {
            Bundle bench = VideoBenchmark.getBundle("video_rec_");
            bench.putLong("encode_avg_time", this.encoder.totalEncodeTime / this.encoder.encodedFrameCount);
        }

        String outFile = this.encoder.config.outputFile.getAbsolutePath();
        VideoInfo ret = VideoUtils.getVideoInfo(outFile);
        if(ret != null) {
            VideoBenchmark.getBundle("video_rec_").putLong("video_duration", ret.duration);
            VideoBenchmark.getBundle("video_rec_").putLong("file_size", new File(outFile).length());
            // The frame rate is truncated to an int, so 29.97 becomes 29.
            VideoBenchmark.getBundle("video_rec_").putInt("video_fps", (int) ret.fps);
            VideoBenchmark.getBundle("video_rec_").putInt("encode_method", 1);
            VideoBenchmark.getBundle("video_rec_").putInt("video_bitrate", ret.videoBitrate);
            // The size string is width then height, e.g. "1280x720".
            VideoBenchmark.getBundle("video_rec_").putString("video_size", String.format("%dx%d", ret.width, ret.height));

            VideoBenchmark.reportRecording("video_rec_");
        }
    }
}
