// Stand-in for mPaaS Nebula H5 container (not served): receives the page's answer to an event sent
// with H5Bridge.sendDataWarpToWeb.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {

    void onCallBack(JSONObject data);
}
