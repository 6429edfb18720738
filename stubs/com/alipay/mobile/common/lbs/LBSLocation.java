// Stand-in for mPaaS LBS (not served): one location fix; its bean properties are what fastjson
// turns into the page's JSON.
package com.alipay.mobile.common.lbs;

public class LBSLocation {

    private double latitude;
    private double longitude;
    private float accuracy;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
