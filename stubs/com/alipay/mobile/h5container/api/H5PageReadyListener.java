// Stand-in for mPaaS Nebula H5 container (not served): receives the page built by
// MPNebula.getH5ViewAsync, on the main thread.
package com.alipay.mobile.h5container.api;

public interface H5PageReadyListener {

    void getH5Page(H5Page page);
}
