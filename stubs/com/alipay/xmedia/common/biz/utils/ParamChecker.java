// Stand-in for the mPaaS xmedia utilities (not served): a static-analysis marker that the values are used; no check.
package com.alipay.xmedia.common.biz.utils;

public final class ParamChecker {
    public static void pmdCheck(float... values) {
    }
}
