// Stand-in for mPaaS LBS (not served): the place a location is in.
package com.alipay.mobile.common.lbs;

public class ReGeocodeResult {
    private String countryCode;
    private String province;
    private boolean chineseMainLand;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public boolean isChineseMainLand() {
        return chineseMainLand;
    }

    public void setChineseMainLand(boolean chineseMainLand) {
        this.chineseMainLand = chineseMainLand;
    }
}
