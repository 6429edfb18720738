// Stand-in for mPaaS Nebula adapter (not served): result of MPNebula.updateApp/updateAllApp.
package com.mpaas.nebula.adapter.api;

public abstract class MpaasNebulaUpdateCallback {

    public abstract void onResult(boolean success, boolean changed);
}
