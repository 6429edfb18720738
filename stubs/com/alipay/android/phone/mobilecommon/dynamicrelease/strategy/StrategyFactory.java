// Stand-in for the mPaaS dynamic-release SDK (not served): its download strategy, the SDK's defaults
// (no server config here).
package com.alipay.android.phone.mobilecommon.dynamicrelease.strategy;

import android.content.Context;

public final class StrategyFactory {
    private static final StrategyFactory INSTANCE = new StrategyFactory();

    public static StrategyFactory getInstance(Context context) {
        return INSTANCE;
    }

    public boolean getSetOnlyWifiRequest() {
        return false;
    }

    /** Diffs of this size or more are not downloaded (bytes). */
    public int getMaxDiffSize() {
        return 10 * 1024 * 1024;
    }
}
