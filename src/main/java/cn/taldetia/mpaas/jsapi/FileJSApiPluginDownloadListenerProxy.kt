/*
 * Passes Aria download callbacks to the FileJSApiPlugin given to setListener, which must run
 * before any callback because obj is lateinit.
 */
package cn.taldetia.mpaas.jsapi

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

/**
 * 下载组件 Proxy 到实际的 FileJSApiPlugin
 */
class `FileJSApiPlugin$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {

    lateinit var obj: FileJSApiPlugin

    override fun onTaskComplete(task: DownloadTask) {
        obj.taskComplete(task)
    }

    override fun onTaskFail(task: DownloadTask?, e: java.lang.Exception?) {
        obj.taskFail(task)
    }

    override fun onTaskRunning(task: DownloadTask) {
        obj.taskRunning(task)
    }

    override fun onTaskStop(task: DownloadTask) {
        obj.taskStop(task)
    }

    /**
     * Cancel reuses taskStop, so JS gets a stop event for it.
     */
    override fun onTaskCancel(task: DownloadTask) {
        obj.taskStop(task)
    }

    override fun setListener(listener: Any?) {
        obj = listener as FileJSApiPlugin
    }
}
