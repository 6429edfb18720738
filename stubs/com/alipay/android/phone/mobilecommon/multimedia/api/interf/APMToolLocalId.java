// Stand-in for the mPaaS multimedia SDK (not served): a local id to its file path.
package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

public interface APMToolLocalId {
    String decodeToPath(String localId);
}
