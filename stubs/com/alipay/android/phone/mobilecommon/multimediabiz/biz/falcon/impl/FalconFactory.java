// Stand-in for mPaaS multimedia's Falcon beauty engine (a GL renderer, not rebuilt): its camera
// encoder records the frames as they come, without the beauty filter.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.falcon.impl;

import app.camera.preview.CameraEncoder;
import app.camera.preview.VideoSessionConfig;

public enum FalconFactory {
    INS;

    public CameraEncoder createBeautyCameraEncoder(VideoSessionConfig config) {
        return new CameraEncoder(config);
    }
}
