// Stand-in for mPaaS multimedia's camera view (not served): only its frame listener type is used.
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.os.Bundle;

public class SightCameraView {

    public interface ICameraFrameListener {
        /** A frame as {width, height, NV21 bytes, rotation, mirrored}; extra names the event. */
        void onFrameData(Object[] frame, int type, Bundle extra);
    }
}
