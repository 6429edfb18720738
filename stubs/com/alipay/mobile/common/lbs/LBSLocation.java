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

    private long localTime;
    private long locationtime;
    private String country;
    private String cityAdcode;
    private ReGeocodeResult reGeocodeResult;

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public long getLocationtime() {
        return locationtime;
    }

    public void setLocationtime(long locationtime) {
        this.locationtime = locationtime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCityAdcode() {
        return cityAdcode;
    }

    public void setCityAdcode(String cityAdcode) {
        this.cityAdcode = cityAdcode;
    }

    public ReGeocodeResult getReGeocodeResult() {
        return reGeocodeResult;
    }

    public void setReGeocodeResult(ReGeocodeResult reGeocodeResult) {
        this.reGeocodeResult = reGeocodeResult;
    }
}
