// Stand-in for mPaaS Nebula H5 container (not served): an H5 package download (only named here).
package com.alipay.mobile.nebula.appcenter.download;

public class H5DownloadRequest {
}
