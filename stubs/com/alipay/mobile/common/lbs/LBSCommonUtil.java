// Stand-in for mPaaS LBS (not served): the last known location as stored, unparsed.
package com.alipay.mobile.common.lbs;

public class LBSCommonUtil {
    public static class LocationSpModel {
        public String latitude;
        public String longitude;
        public String accuracy;
        public long localTime;
        public long locationTime;
    }
}
