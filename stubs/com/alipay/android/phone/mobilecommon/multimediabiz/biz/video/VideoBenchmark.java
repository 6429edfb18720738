// Stand-in for mPaaS multimedia (not served): benchmark values, one Bundle per key, kept for the
// process; a report goes to the log (no statistics server).
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.video;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class VideoBenchmark {

    private static final Map<String, Bundle> bundles = new HashMap<>();

    public static synchronized Bundle getBundle(String key) {
        Bundle bundle = bundles.get(key);
        if (bundle == null) {
            bundle = new Bundle();
            bundles.put(key, bundle);
        }
        return bundle;
    }

    public static synchronized void reportRecording(String key) {
        Log.i("VideoBenchmark", "report " + key + " " + getBundle(key));
    }
}
