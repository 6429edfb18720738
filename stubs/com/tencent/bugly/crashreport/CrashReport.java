// Stand-in for Bugly (com.tencent.bugly:crashreport, an AAR that reports to its own servers at start):
// the crash service is not rebuilt, so init only keeps the strategy and reports nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static volatile UserStrategy strategy;

    public static void initCrashReport(Context context, UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }
}
