// Stand-in for mPaaS multimedia's video helpers (not served): loggers, the muxer's answer codes and
// a recording's info, read from the MP4 file with JCodec's demuxer.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import com.alipay.streammedia.mmengine.video.VideoInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;

public class VideoUtils {

    public static Logger getVideoLog(String tag) {
        return new Logger(tag);
    }

    /** The muxer's init result as an answer code: 0 is success, any failure is 5 (publish failed). */
    public static int convertMuxInitToRspCode(int ret) {
        return ret == 0 ? 0 : 5;
    }

    /** The file's video track info, or null when it holds none. */
    public static VideoInfo getVideoInfo(String path) {
        File file = new File(path);
        try (SeekableByteChannel ch = NIOUtils.readableChannel(file)) {
            DemuxerTrack track = MP4Demuxer.createMP4Demuxer(ch).getVideoTrack();
            if (track == null) {
                return null;
            }
            DemuxerTrackMeta meta = track.getMeta();
            VideoInfo info = new VideoInfo();
            info.duration = Math.round(meta.getTotalDuration() * 1000);
            info.fps = info.duration > 0 ? meta.getTotalFrames() * 1000f / info.duration : 0;
            info.videoBitrate = info.duration > 0 ? (int) (file.length() * 8000 / info.duration) : 0;
            info.width = meta.getVideoCodecMeta().getSize().getWidth();
            info.height = meta.getVideoCodecMeta().getSize().getHeight();
            return info;
        } catch (Exception e) {
            getVideoLog("VideoUtils").e(e, "getVideoInfo " + path);
            return null;
        }
    }
}
