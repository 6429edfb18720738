// Stand-in for the mPaaS framework's bundle (not served): where an installed bundle lives.
package com.alipay.mobile.quinox.bundle;

public interface IBundle {
    String getLocation();
}
