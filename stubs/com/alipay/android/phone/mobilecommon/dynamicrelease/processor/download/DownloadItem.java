// Stand-in for the mPaaS dynamic-release SDK (not served): one resource to fetch, from its item; its
// files go to {biz type}/{resId}/, the diff beside the file as "diff_<fileName>".
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

public class DownloadItem {
    public final String bizType;
    public final String version;
    public final String resDirName;
    public final String fileName;
    public final String fileMD5;
    public final String fileContent;
    public final String fileUrl;
    public final String diffMD5;
    public final String diffFileName;
    public final String diffContent;
    public final String diffUrl;
    public final long diffFileSize;
    public final String networkType;
    public final String resId;
    public final String resVersion;
    public final String resStatus;

    public DownloadItem(DynamicResourceBizType type, String version, DynamicResourceItem item) {
        this.bizType = type.name();
        this.version = version;
        this.resDirName = item.resId;
        this.fileName = item.fileName;
        this.fileMD5 = item.fileMD5;
        this.fileContent = item.fileContent;
        this.fileUrl = item.fileUrl;
        this.diffMD5 = item.diffMD5;
        this.diffFileName = "diff_" + item.fileName;
        this.diffContent = item.diffContent;
        this.diffUrl = item.diffUrl;
        this.diffFileSize = item.diffFileSize;
        this.networkType = item.networkType;
        this.resId = item.resId;
        this.resVersion = item.resVersion;
        this.resStatus = item.resStatus;
    }

    @Override
    public String toString() {
        return bizType + ":" + resId + "@" + resVersion + "/" + fileName;
    }
}
