// Stand-in for the mPaaS multimedia SDK (not served): video ids to local paths or download urls.
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

public interface APMultimediaVideoServiceProtocol {
    String buildUrl(String id, Object options);

    String getVideoPathById(String id);
}
