package cn.taldetia.mpaas.jsapi

import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.orm.DbEntity

/**
 * Aria 数据库中文件路径为 [path] 的下载记录，没有时返回 null
 */
fun findDownloadEntity(path: String): DownloadEntity? =
    DbEntity.findFirst(DownloadEntity::class.java, "downloadPath=?", path)
