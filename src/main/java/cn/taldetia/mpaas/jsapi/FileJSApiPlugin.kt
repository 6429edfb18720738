/*
 * Serves H5 bridge actions for resumable downloads into a cache path built from url and md5, with
 * optional unzipping after download, plus stopping or cancelling them, clearing the cache, and
 * writing and uploading files. handleEvent dispatches by action. Downloads go through Aria, and
 * each task id is recorded in taskMap with its path, url and every H5BridgeContext waiting on it,
 * while unzipTaskMap records whether to extract. Aria later calls taskRunning, taskComplete,
 * taskFail and taskStop through the listener proxy; these find the id, notify every waiting
 * context and drop the entries. The plugin must be registered with Aria in init before callbacks
 * can arrive, and it is unregistered in onRelease.
 */
package cn.taldetia.mpaas.jsapi

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.alipay.mobile.nebula.util.H5FileUtil
import com.alipay.mobile.nebula.util.H5ZipUtil
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.qiniu.android.storage.UploadManager

import app.h5.bridge.CacheFiles

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

/**
 * 支持断点续传下载能力的 JSApi 接口插件，同时支持下载后压缩文件自动解压能力，
 * 并提供文件创建、追加与上传接口。
 */
class FileJSApiPlugin : H5SimplePlugin() {

    /**
     * Action names accepted by this plugin; onPrepare adds the same set to the event filter, so a
     * new action must be added in both places and in events.
     */
    companion object {
        /**
         * 下载相关事件
         */
        const val API_DOWNLOAD = "file.download"

        /**
         * 取消下载
         */
        const val API_CANCEL_DOWNLOAD = "file.cancelDownload"

        const val API_STOP_DOWNLOAD = "file.stopDownload"
        const val API_CLEAR_CACHE = "file.clearCache"
        const val API_UPLOAD_FILE = "file.uploadFile"
        const val API_CREATE_FILE = "file.createFile"
        const val API_APPEND_FILE = "file.appendFile"

        // 当前 JSApi 支持的所有 Event
        @JvmField
        val events = arrayOf(
            API_DOWNLOAD,
            API_STOP_DOWNLOAD,
            API_CANCEL_DOWNLOAD,
            API_CLEAR_CACHE,
            API_UPLOAD_FILE,
            API_CREATE_FILE,
            API_APPEND_FILE
        )
    }

    // 注册下载任务监听
    init {
        // Registering this instance is what makes Aria deliver task callbacks to it; without this,
        // taskRunning and the other callbacks are never reached.
        Aria.download(this@FileJSApiPlugin).register()
    }


    /**
     *  存放当前任务列表的容器
     *
     *  用 `Map<taskId, Triple<path, url, bridgeContexts>>`
     *      形式，是为了支持同一任务多个 `bridgeContext` 批量回调；
     *  每个 Download 任务结束后，结束对应的所有回调
     */
    private var taskMap = mutableMapOf<Long, Triple<String, String, MutableList<H5BridgeContext>>>()

    // 下载任务完成之后是否需要自动解压 <taskId, needUnzip>
    private var unzipTaskMap = mutableMapOf<Long, Boolean>()

    // 数据缓存地址
    private val fileRootPath by lazy {
        // Resolved once, on first use; this directory is the root that resolveInRoot confines
        // createFile and appendFile to.
        CacheFiles.getApplication().getExternalFilesDir("files")?.absolutePath ?: ""
    }


    // 上传组件
    private val uploadManager = UploadManager()

    /**
     * Returns true for every action, unknown ones included; results reach JS later through
     * context, often from background callbacks.
     */
    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            API_DOWNLOAD -> {
                val url = event.param.getString("url")
                val md5 = event.param.getString("md5")
                // getBooleanValue yields false when the key is absent, so extraction is opt-in.
                val needUnzip = event.param.getBooleanValue("needUnzip")

                // When no cache path can be built, nothing is sent back and the call simply
                // returns true.
                val path = CacheFiles.buildCachePath(url, md5)
                path?.apply {
                    // An already downloaded file is answered at once with finish; with needUnzip
                    // the path-based sendResult first extracts it if its folder is missing.
                    if (CacheFiles.fileExists(this)) {
                        sendResult(
                            "finish", context,
                            this, url, needUnzip
                        )
                        return true
                    }
                    if (!CacheFiles.fileExists(this)) {
                        // Aria writes to this path, so its parent directories have to exist before
                        // the task starts.
                        File(this).parentFile.mkdirs()
                    }

                    // A match needs both the same path and the same url; the same path with
                    // another url falls through and reuses the stored entity with an updated url.
                    var existedTasks =
                        taskMap.filterValues { triple -> triple.first == this@apply && triple.second == url }
                    if (existedTasks.isNotEmpty()) {
                        // 已经拥有该 path 下载任务，不再开启新的下载，只是挂着多 JSApi callback 而已
                        existedTasks.values.first().third.add(context)
                        // The new context stays in the task's list, so besides this repeat event
                        // it also receives progress and the final result of the running task.
                        sendResult("repeat", context, this, url)
                        return true
                    }


                    // An entity stored for this path is resumed under its old id with the new url,
                    // which keeps the partial data; otherwise a fresh task is created.
                    val entity = findDownloadEntity(path)

                    // 已有任务时更新地址后恢复下载，否则新建下载任务
                    val downloadId: Long = entity?.let {
                        val id = it.id
                        Aria.download(this@FileJSApiPlugin)
                            .load(id)
                            .updateUrl(url)
                            .resume()
                        id
                    }
                        ?: Aria
                            .download(this@FileJSApiPlugin)
                            .load(url)
                            .setFilePath(path)
                            .create()

                    // An id of -1 is treated as a failed start; nothing is recorded, so no later
                    // callback refers to it.
                    if (downloadId == -1L) {
                        sendResult("fail", context, this, url)
                        return true
                    }

                    // 放入当前任务列表
                    taskMap[downloadId] = Triple(path, url, mutableListOf(context))
                    unzipTaskMap[downloadId] = needUnzip
                }
                return true
            }

            // Both actions share the lookup and differ only in calling stop or cancel(true).
            API_CANCEL_DOWNLOAD, API_STOP_DOWNLOAD -> {
                val url = event.param.getString("url")
                val md5 = event.param.getString("md5")

                val path = CacheFiles.buildCachePath(url, md5)
                path?.apply {
                    // A completed file is reported as finish instead of being stopped.
                    if (CacheFiles.fileExists(this)) {
                        sendResult(
                            "finish", context,
                            this, url
                        )
                        return true
                    }
                    val entity = findDownloadEntity(path)
                    entity?.apply {
                        val id = this.id
                        try {
                            val target = Aria.download(this@FileJSApiPlugin).load(id)
                            // No reply goes to this caller here; contexts waiting on the download
                            // hear stop through taskStop, which the proxy calls for both stop and
                            // cancel.
                            target?.apply {
                                if (API_STOP_DOWNLOAD == event.action) {
                                    target.stop()
                                } else {
                                    target.cancel(true)
                                }
                                return true
                            }
                        } catch (e: Exception) {
                            // 加载任务失败时按无任务处理
                            sendResult("no task", context, path, url)
                            return true
                        }
                    }
                    // Reached when no entity exists for the path or load returned null.
                    sendResult("no task", context, this, url)
                }
                return true
            }

            API_CLEAR_CACHE -> {
                // Work runs on the IO dispatcher and success is sent only after deletion ends;
                // taskMap is emptied first, so callbacks from removed tasks find no entry.
                GlobalScope.launch {
                    flow {
                        taskMap.clear()
                        Aria.download(this).removeAllTask(true)
                        CacheFiles.deleteRecursively(CacheFiles.getCacheDir())
                        emit(true)
                    }.flowOn(Dispatchers.IO).collect {
                        context.sendSuccess()
                    }
                }
            }

            API_UPLOAD_FILE -> {
                uploadFile(event, context)
            }

            API_CREATE_FILE -> {
                createFile(event, context)
            }

            API_APPEND_FILE -> {
                appendFile(event, context)
            }

            else -> return true
        }
        return true
    }


    /**
     * appendFile接口
     *
     * fileName  { string } [必填] 文件全名 file1.log
     * data { Uint8Array/ArrayBuffer } [必填]文件二进制数据
     *
     */
    private fun appendFile(event: H5Event, context: H5BridgeContext) {
        val fileName = event.param.getString("fileName")
        // data must be a JSON array of Int values; toByte keeps the low 8 bits, so 255 is written
        // as byte 0xFF and 256 as 0.
        val bytes = event.param.getJSONArray("data").map { it as Int }.map { it.toByte() }.toByteArray()

        // Null means the name resolves outside fileRootPath, for example through "..".
        val fileTarget = resolveInRoot(fileName)
        if (fileTarget == null) {
            context.sendError(-1, "文件路径无效")
            return
        }
        if (fileTarget.exists()) {
            var raf: RandomAccessFile? = null
            try {
                // Mode rw keeps the existing contents and seeking to the current length makes the
                // write an append; a 10-byte file with 3 new bytes ends at 13.
                raf = RandomAccessFile(fileTarget, "rw")
                raf.seek(fileTarget.length())
                raf.write(bytes)
                val callback = JSONObject()
                callback["success"] = true
                callback["path"] = fileTarget.absolutePath
                context.sendBridgeResult(callback)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                raf?.close()
            }
        } else {
            // Appending needs an existing file; createFile must be called first.
            context.sendError(-1, "文件不存在，不可append")
        }
    }

    /**
     * createFile接口
     *
     * fileName  { string } [必填] 文件全名 file1.log
     * rewrite { boolean } 是否可以覆盖一个已存在的文件
     * data { Uint8Array/ArrayBuffer } [必填]文件二进制数据
     *
     */
    private fun createFile(event: H5Event, context: H5BridgeContext) {
        val fileName = event.param.getString("fileName")
        // Missing rewrite is false, so an existing file is kept unless overwriting is asked for.
        val rewrite = event.param.getBooleanValue("rewrite")
        val bytes = event.param.getJSONArray("data").map { it as Int }.map { it.toByte() }.toByteArray()

        val fileTarget = resolveInRoot(fileName)
        if (fileTarget == null) {
            context.sendError(-1, "文件路径无效")
            return
        }

        // 写入文件
        fun write() {
            var fos: FileOutputStream? = null
            try {
                // FileOutputStream opened without append truncates, so a rewrite replaces the
                // whole contents rather than merging them.
                fos = FileOutputStream(fileTarget)
                fos.write(bytes)
                fos.flush()
                val callback = JSONObject()
                callback["success"] = true
                callback["path"] = fileTarget.absolutePath
                context.sendBridgeResult(callback)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                fos?.close()
            }
        }

        // An existing file without rewrite is rejected before anything is written; a new file gets
        // its parent directories first.
        if (fileTarget.exists()) {
            if (!rewrite) {
                context.sendError(-1, "已存在，禁止覆盖")
                return
            }
        } else {
            fileTarget.parentFile.mkdirs()
            fileTarget.createNewFile()
        }
        write()
    }

    // 解析数据缓存目录下的文件，超出该目录时返回 null
    private fun resolveInRoot(fileName: String): File? {
        // The file is accepted only if some ancestor of its canonical path equals the canonical
        // root: "logs/a.log" reaches root through its parent logs, while "../x" climbs past root
        // and yields null. The returned file is the uncanonicalized one.
        val file = File(fileRootPath, fileName)
        val root = File(fileRootPath, ".").canonicalFile
        var parent = file.canonicalFile.parentFile
        while (parent != null) {
            if (parent == root) return file
            parent = parent.parentFile
        }
        return null
    }

    // 去掉文件名中第一个 "." 及其后的部分，作为解压目录；文件名中没有 "." 时在其后加 "_unzip"
    private fun getDestPath(path: String, isDir: Boolean = false): String {
        // The first dot after the last slash cuts the name: "/d/res.v1.zip" gives "/d/res", or
        // "/d/res/" with isDir; "/d/data" has no dot and gives "/d/data_unzip".
        val dot = path.indexOf(".", path.lastIndexOf("/") + 1)
        return (if (dot == -1) path + "_unzip" else path.substring(0, dot)) + (if (isDir) "/" else "")
    }

    // 任务完成回调
    fun taskComplete(task: DownloadTask) {
        // With extraction requested, finish is sent only after unzip ends; the unzip flag is left
        // for sendFinish to clear, since sendResult reads it to add unzipFolderPath.
        val id = task.entity.id
        if (taskMap.containsKey(id)) {
            taskMap[id]?.apply {
                // 是否需要解压
                if (unzipTaskMap.containsKey(id) && unzipTaskMap[id] == true) {
                    unzip(this, task)
                } else {
                    sendFinish(this.third, task)
                }
            }
            // Removed right away even while unzip is running, because unzip holds its own
            // reference to the triple.
            taskMap.remove(id)
        }
    }

    // 任务失败回调
    fun taskFail(task: DownloadTask?) {
        task?.apply {
            // A null task carries no id and is ignored.
            val id = this.entity.id
            if (taskMap.containsKey(id)) {
                taskMap[id]?.apply {
                    for (context in this.third) {
                        sendResult("fail", context, task)
                    }
                }
                taskMap.remove(id)
                unzipTaskMap.remove(id)
            }
        }
    }

    // 任务进度回调
    fun taskRunning(task: DownloadTask) {
        // The entry stays in taskMap, since progress arrives repeatedly until the task ends.
        val id = task.entity.id
        if (taskMap.containsKey(id)) {
            taskMap[id]?.apply {
                for (context in this.third) {
                    sendProgress(context, task)
                }
            }
        }
    }

    // 任务关闭回调
    fun taskStop(task: DownloadTask) {
        // Called for both stop and cancel, so JS sees stop in either case; both maps lose the id.
        val id = task.entity.id
        if (taskMap.containsKey(id)) {
            taskMap[id]?.apply {
                for (context in this.third) {
                    sendResult("stop", context, task)
                }
            }
            taskMap.remove(id)
        }

        if (unzipTaskMap.containsKey(id)) {
            unzipTaskMap.remove(id)
        }
    }


    /**
     * The unzip flag is removed only after every context is answered, so each finish event still
     * carries unzipFolderPath.
     */
    private fun sendFinish(contexts: List<H5BridgeContext>, task: DownloadTask) {
        for (context in contexts) {
            sendResult("finish", context, task)
        }
        unzipTaskMap.remove(task.entity.id)
    }

    // 发送下载进度
    private fun sendProgress(context: H5BridgeContext, task: DownloadTask) {
        val data = JSONObject().apply {
            this["event"] = "downloading"
            this["id"] = task.entity.id
            this["url"] = task.entity.realUrl
            this["progress"] = task.percent
        }
        // Keeping the callback lets the same JS callback receive later progress and the final
        // event.
        context.sendBridgeResultWithCallbackKept(data)
    }


    private fun sendResult(type: String, context: H5BridgeContext, task: DownloadTask) {
        val id = task.entity.id
        val data = JSONObject().apply {
            this["event"] = type
            this["id"] = id
            this["url"] = task.entity.realUrl
            if ("finish" == type) {
                // path is the local URL form of the file and target its raw file path.
                val target = CacheFiles.buildLocalUrl(task.filePath)
                this["path"] = target
                this["target"] = task.filePath
                // 是否需要解压
                if (unzipTaskMap.containsKey(id) && unzipTaskMap[id] == true) {
                    // Built without isDir, so no trailing slash, matching the folder unzip wrote
                    // to.
                    val destPath = getDestPath(task.filePath)
                    this["unzipFolderPath"] = CacheFiles.buildLocalUrl(destPath)
                }
            }
        }

        context.sendBridgeResult(data)
    }

    /**
     * 按本地缓存路径直接回调结果（不经过下载任务）
     */
    private fun sendResult(
        type: String, context: H5BridgeContext, path: String,
        url: String, needUnzip: Boolean = false
    ) {
        // Sending is wrapped so it can run either directly or after extraction.
        fun send() {
            val data = JSONObject()
            data["event"] = type
            data["url"] = url
            if ("finish" == type) {
                data["path"] = CacheFiles.buildLocalUrl(path)
                data["target"] = path
                // 如果需要解压的话
                if (needUnzip) {
                    // Here the folder path is derived from the local URL form of the file, not
                    // from the raw path.
                    data["unzipFolderPath"] = getDestPath(CacheFiles.buildLocalUrl(path))
                }
            }
            context.sendBridgeResult(data)
        }
        if (needUnzip) {
            // The isDir form, with a trailing slash, is the destination passed to unZip and the
            // folder whose existence is checked.
            val destPath = getDestPath(path, true)
            // 解压目录不存在时先解压再回调
            if (!H5FileUtil.exists(File(destPath))) {
                // The boolean from unZip is not inspected; send runs after extraction whatever its
                // outcome.
                runOnIO({ H5ZipUtil.unZip(path, destPath) }) { send() }
                return
            }
        }
        send()
    }

    /**
     * Every waiting context gets finish once extraction returns, whatever its result.
     */
    private fun unzip(taskInfo: Triple<String, String, List<H5BridgeContext>>, task: DownloadTask) {
        runOnIO({
            val zipPath = taskInfo.first
            H5ZipUtil.unZip(zipPath, getDestPath(zipPath, true))
        }) {
            sendFinish(taskInfo.third, task)
        }
    }

    // 在 IO 线程执行 block，再把结果交给 callback
    private fun runOnIO(block: () -> Boolean, callback: (Boolean) -> Unit) {
        // block runs on IO through flowOn, while callback runs in the collecting coroutine, which
        // GlobalScope.launch starts on Dispatchers.Default and not on the main thread.
        GlobalScope.launch {
            flow {
                emit(block())
            }.flowOn(Dispatchers.IO).collect {
                callback(it)
            }
        }

    }

    /**
     *  uploadFile Api 的实现
     */
    private fun uploadFile(event: H5Event, context: H5BridgeContext): Boolean {
        // Missing values become empty strings, so one blank check covers absent and empty
        // parameters.
        val path = event.param.getString("path") ?: ""
        val key = event.param.getString("key") ?: ""
        val token = event.param.getString("token") ?: ""
        if (path.isBlank() || key.isBlank() || token.isBlank()) {
            context.sendError(-1, "缺少参数")
            return true
        }
        // 只上传共享存储中的文件
        if (!File(path).canonicalPath.startsWith(Environment.getExternalStorageDirectory().canonicalPath + File.separator)) {
            context.sendError(-1, "文件路径无效")
            return true
        }

        // Deferred in a lambda so the permission check below decides whether the upload runs at
        // all.
        val doUpload = {
            uploadManager.put(path, key, token, { key, info, response ->
                // 状态码 614 同样按上传成功处理
                if (info.isOK || info.statusCode == 614) {
                    val callback = JSONObject()
                    callback["success"] = true
                    callback["key"] = key
                    context.sendBridgeResult(callback)
                } else {
                    context.sendError(-1, info.error)
                }
            }, null)
        }

        // Android 11 及以上需要先获得所有文件访问权限
        if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
            doUpload()
        } else {
            // Opens the settings screen for all-files access and fails this call; JS has to call
            // again after permission is granted.
            val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
            intent.data = Uri.parse("package:" + context.activity?.packageName)
            context.activity?.startActivityForResult(intent, 0)
            context.sendError(-1, "没有所有文件访问权限")
        }
        return false
    }

    /**
     * Without these actions in the filter, handleEvent is never called for them.
     */
    override fun onPrepare(filter: H5EventFilter) {
        filter.addAction(API_DOWNLOAD)
        filter.addAction(API_STOP_DOWNLOAD)
        filter.addAction(API_CANCEL_DOWNLOAD)
        filter.addAction(API_CLEAR_CACHE)
        filter.addAction(API_UPLOAD_FILE)
        filter.addAction(API_CREATE_FILE)
        filter.addAction(API_APPEND_FILE)
    }

    /**
     * Stops every running task and unregisters, so no callbacks arrive after release.
     */
    override fun onRelease() {
        taskMap.clear()
        Aria.download(this).stopAllTask()
        Aria.download(this).unRegister()
    }
}
