// Stand-in for the mPaaS multimedia video service (not served): a video id is a file in the host's video
// cache folder when there, else a url on the download server the host names (none by default).
package com.alipay.android.phone.mobilecommon.multimedia.api;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaVideoServiceProtocol;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.File;

public class MultimediaVideoService extends ExternalService implements APMultimediaVideoServiceProtocol {
    private final File cacheDir;
    private final String downloadBase;

    public MultimediaVideoService(File cacheDir, String downloadBase) {
        this.cacheDir = cacheDir;
        this.downloadBase = downloadBase;
    }

    @Override
    public String buildUrl(String id, Object options) {
        return downloadBase == null ? null : downloadBase + "/" + id;
    }

    @Override
    public String getVideoPathById(String id) {
        File file = new File(cacheDir, id);
        return file.isFile() ? file.getPath() : null;
    }
}
