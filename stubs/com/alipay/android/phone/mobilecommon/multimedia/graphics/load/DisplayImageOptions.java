// Stand-in for the mPaaS multimedia SDK (not served): how a loaded image is shown.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.load;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;

public class DisplayImageOptions {
    public final APDisplayer displayer;

    private DisplayImageOptions(APDisplayer displayer) {
        this.displayer = displayer;
    }

    public static class Builder {
        private APDisplayer displayer;

        public Builder displayer(APDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(displayer);
        }
    }
}
