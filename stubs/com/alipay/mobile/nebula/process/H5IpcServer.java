// Stand-in for mPaaS Nebula (not served): the main process's IPC server as a tiny-app process sees it.
package com.alipay.mobile.nebula.process;

public interface H5IpcServer {
    String getVideoPathById(String id);

    String decodeToPath(String localId);
}
