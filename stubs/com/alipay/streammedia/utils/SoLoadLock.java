// Stand-in for the streammedia SDK (not served): the lock that native library loads share.
package com.alipay.streammedia.utils;

public final class SoLoadLock {
}
