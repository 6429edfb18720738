// Stand-in for the mPaaS multimedia tool service (not served): local ids ("apml...") the host has handed
// out for its files, back to their paths.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.mobile.framework.service.CommonService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class APMToolService extends CommonService implements APMToolLocalId {
    private final Map<String, String> paths = new ConcurrentHashMap<>();

    public void putLocalId(String localId, String path) {
        paths.put(localId, path);
    }

    @Override
    public String decodeToPath(String localId) {
        return paths.get(localId);
    }
}
