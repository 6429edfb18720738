// Stand-in for mPaaS Quinoxless framework (not served): run once the framework may start, i.e. after
// QuinoxlessFramework.init() with the privacy terms agreed.
package com.alipay.mobile.framework.quinoxless;

public interface IInitCallback {

    void onPostInit();
}
