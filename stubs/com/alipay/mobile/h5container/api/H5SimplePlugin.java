// Stand-in for mPaaS Nebula H5 container (not served): base class of a JS-bridge plugin. The page
// creates one instance per registration, asks onPrepare for its actions, then calls interceptEvent
// and, if that returns false, handleEvent; onRelease when the page is released.
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin {

    public void onPrepare(H5EventFilter filter) {
    }

    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    public void onRelease() {
    }
}
