// Stand-in for the mPaaS multimedia SDK (not served): an image load's result code.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageDownloadRsp {
    public enum RetCode {
        OK(0), PARAM_ERROR(1), DOWNLOAD_FAILED(2), DECODE_FAILED(3);

        private final int value;

        RetCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static class RetMsg {
        private final RetCode code;

        RetMsg(RetCode code) {
            this.code = code;
        }

        public RetCode getCode() {
            return code;
        }
    }

    private final RetMsg retmsg;

    public APImageDownloadRsp(RetCode code) {
        retmsg = new RetMsg(code);
    }

    public RetMsg getRetmsg() {
        return retmsg;
    }
}
