// Stand-in for mPaaS multimedia's video file store (not served): recordings go to the app's
// cache folder "video", one file per video id.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.video;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;
import java.util.UUID;

public class VideoFileManager {
    private static final VideoFileManager INSTANCE = new VideoFileManager();

    public static VideoFileManager getInstance() {
        return INSTANCE;
    }

    /** A new id, or the given one. */
    public String genVideoId(String id) {
        return id != null ? id : UUID.randomUUID().toString().replace("-", "");
    }

    public String generateVideoPath(String videoId) {
        File dir = new File(AppUtils.getApplicationContext().getCacheDir(), "video");
        dir.mkdirs();
        return new File(dir, videoId + ".mp4").getAbsolutePath();
    }
}
