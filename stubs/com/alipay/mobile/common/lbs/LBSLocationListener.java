// Stand-in for mPaaS LBS (not served): receives one location fix or an error code.
package com.alipay.mobile.common.lbs;

public interface LBSLocationListener {

    void onLocationFailed(int errorCode);

    void onLocationUpdate(LBSLocation location);
}
