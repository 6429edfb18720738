/*
 * Downloads or rebuilds dynamic-release resource files under the app's files directory and returns
 * their local paths. fetchAll walks the resource items one after another on the calling thread and
 * hands each to fetchResource. fetchResource first reuses a cached file whose MD5 matches, then
 * tries inline Base64 content, then enforces a per-day retry cap, then tries a diff merge against
 * an installed bundle found by findSourceLocation, and finally downloads the full file and checks
 * its MD5. Failure counts are shared through one SharedPreferences file: fetchAll increments them,
 * and fetchResource reads them and resets them when the day changes.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.network.NetworkUtil2;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.FetchRequest;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter.BsPatchAdapter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter.SevenZipAdapter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StrategyFactory;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.patch.BasePatcher;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadManager;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.mobile.quinox.bundle.IBundle;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.bundle.protobuf.ProtobufBundleOperator;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mpaas.bundle.patch.ZipEntryPatcher;
import com.alipay.mpaas.bundle.patch.ZipPatchApplier;
import com.alipay.mpaas.bundle.zip.ZipHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: ResourceFetcher
 * @Description: 数据下载器。只管根据{@link FetchRequest}里的信息进行资源获取，支持下载和差分，不支持重试。
 */
public final class ResourceFetcher {
    private static final String LOG_TAG = "DynamicRelease";
    /**
     * Name of the SharedPreferences file holding per-day failure counters keyed "traceId@fileUrl",
     * written by fetchAll and read or cleared by fetchResource.
     */
    private static final String RESOURCE_RETRY_SP_KEY = "DynamicReleaseRetry";
    /**
     * Key in that file storing the day-of-month (Calendar.DATE) on which the counters were last
     * reset.
     */
    private static final String LAST_RETRY_DAY_KEY = "LastRetryDay";

    /**
     * Used for the files directory, the plugins directory, SharedPreferences and DownloadManager
     * in every fetch.
     */
    public final Context context;

    public ResourceFetcher(Context context) {
        this.context = context;
    }

    /**
     * Builds {filesDir}/{lower-cased bizType}/{resDirName}/{name} and creates the directory as a
     * side effect. For example, bizType "BUNDLE", resDirName "r1" and name "a.apk" give
     * filesDir/bundle/r1/a.apk. Returns null for a null item or an empty name.
     */
    private File resolveFile(DownloadItem downloadItem, String name) {
        if (downloadItem == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File bizDir = new File(context.getFilesDir(), downloadItem.bizType.toLowerCase());
        File resIdDir = new File(bizDir, downloadItem.resDirName);
        if (!resIdDir.exists()) {
            resIdDir.mkdirs();
        }
        return new File(resIdDir, name);
    }

    /**
     * @param type       Id type
     * @param allocateId Id string
     * @return LocationStr, null means not found.
     */
    public static String findSourceLocation(Context context, DynamicResourceBizType type, String allocateId) {
        String sourceLocation = null;
        // Only BUNDLE has a lookup; every other type leaves the result null, which makes
        // fetchResource skip the diff path.
        switch (type) {
            case BUNDLE:
                sourceLocation = findBundleLocation(context, allocateId);
                break;
        }

        return sourceLocation;
    }

    /**
     * 从plugins目录的配置里读取bundle的location
     */
    public static String findBundleLocation(Context context, String bundleName) {
        // The bundle configuration is read with the byte-data format first, and the protobuf
        // format is tried only if that throws IOException. If both throw, the map stays empty and
        // null is returned.
        Map<String, IBundle> bundles = new HashMap<String, IBundle>();
        File plugins = context.getDir("plugins", Context.MODE_PRIVATE);
        String mpaasClientVersion = UpgradeHelper.getInstance(context).getProductVersion();
        try {
            ByteDataBundleOperator bdo = new ByteDataBundleOperator(plugins, mpaasClientVersion);
            bdo.readBundlesFromCfg(new ArrayList<File>(), bundles);
        } catch (IOException e) {
            TraceLogger.w(LOG_TAG, e.getMessage());
            ProtobufBundleOperator bdo = new ProtobufBundleOperator(plugins, mpaasClientVersion);
            try {
                bdo.readBundlesFromCfg(new ArrayList<File>(), bundles);
            } catch (IOException e1) {
                TraceLogger.w(LOG_TAG, e1.getMessage());
            }
        }

        IBundle updateDestBundle = bundles.get(bundleName);
        if (updateDestBundle != null) {
            return updateDestBundle.getLocation();
        }
        return null;
    }

    // 下载守门人：下载之前的最后一道底线逻辑
    private String fetchResource(final DownloadItem downloadItem, FetchRequest request,
                                 long delaySecond, int maxRetryShort, IDynamicReleaseCallback callback)
            throws IOException {
        LoggerFactory.getTraceLogger().info(LOG_TAG,
                "fetchResource(downloadItem=" + downloadItem + ", when=" + request.traceId +
                        ", delay=" + delaySecond + ", maxRetry=" + maxRetryShort + ")");

        // Null here only comes from an empty fileName, since downloadItem was already dereferenced
        // above.
        File targetFile = resolveFile(downloadItem, downloadItem.fileName);
        if (targetFile == null) {
            throw new IOException("targetFile is null");
        }

        // verify target file is already download and md5 is same or not.
        boolean isAlreadyDownload = false;
        // A file already at the exact path with the expected MD5 is reused. A mismatching one is
        // deleted so later writes start from no file.
        if (targetFile.exists()) {
            if (checkMd5(downloadItem.fileMD5, targetFile)) {
                isAlreadyDownload = true;
            } else {
                if (!targetFile.delete()) {
                    TraceLogger.w(LOG_TAG, "Failed to delete targetFile: " + targetFile);
                }
            }
        }
        // Falls back to files named exactly like the target among those FileUtil.listFiles returns
        // for the business-type directory. The first one whose MD5 matches is reused, so the
        // returned path may belong to another resId's directory.
        if (!isAlreadyDownload) {
            // scan targetFile' dir for other targetFile with same name and same md5
            File targetFileDir = new File(context.getFilesDir(), downloadItem.bizType.toLowerCase());
            final String fileName = targetFile.getName();
            File[] targetFiles = FileUtil.listFiles(targetFileDir, new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    // 使用fileName来判断，表示不区分resId，只要fileMD5相同，就重用下载过的文件
                    return StringUtil.equals(filename, fileName);
                }
            });
            if (targetFiles != null && targetFiles.length > 0) {
                for (File item : targetFiles) {
                    if (item.exists() && downloadItem.fileMD5 != null &&
                            checkMd5(downloadItem.fileMD5, item)) {
                        isAlreadyDownload = true;
                        targetFile = item;
                        break;
                    }
                }
            }
        }
        if (isAlreadyDownload) {
            LoggerFactory.getTraceLogger().info(LOG_TAG, "Reused cached downloaded file:" + targetFile);

            return targetFile.getAbsolutePath();
        }

        final String traceId = request.traceId;
        // Save fileContent
        if (!TextUtils.isEmpty(downloadItem.fileContent)) {
            if (targetFile.exists() && !targetFile.delete()) {
                throw new IOException("Failed to delete targetFile: " + targetFile);
            }
            saveBase64ToFile(downloadItem.fileContent, targetFile);
            if (checkMd5(downloadItem.fileMD5, targetFile)) {
                LoggerFactory.getTraceLogger().info(LOG_TAG, "save fileContent to " + targetFile);
                return targetFile.getAbsolutePath();
            } else {
                if (!targetFile.delete()) {
                    TraceLogger.w(LOG_TAG, "Failed to delete targetFile: " + targetFile);
                }
            }
        }

        // check max fetch times.
        if (maxRetryShort > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(RESOURCE_RETRY_SP_KEY, Context.MODE_PRIVATE);
            int today = Calendar.getInstance().get(Calendar.DATE);
            if (sharedPreferences.getInt(LAST_RETRY_DAY_KEY, 0) != today) {
                // Clearing must come before storing today's value; in the opposite order the clear
                // would erase the stored day and every call would reset the counters again.
                sharedPreferences.edit().clear().commit();
                sharedPreferences.edit().putInt(LAST_RETRY_DAY_KEY, today).commit();
            } else {
                int retryTimes = sharedPreferences.getInt(traceId + "@" + downloadItem.fileUrl, 0);
                if (retryTimes >= maxRetryShort) {
                    String err = "reach max retryTimes, retryTimes=" +
                            retryTimes + ", maxRetry=" + maxRetryShort + ", url=" + downloadItem.fileUrl;
                    LoggerFactory.getTraceLogger().error(LOG_TAG, err);
                    throw new DownloadRetryException(err);
                }
            }
        }

        // Use diff file to merge
        if (!TextUtils.isEmpty(downloadItem.diffMD5)) {
            DynamicResourceBizType type = DynamicResourceBizType.valueOf(downloadItem.bizType);
            String diffSource = findSourceLocation(context, type, downloadItem.resId);
            TraceLogger.d(LOG_TAG, downloadItem.resId + "@" + downloadItem.resVersion + " : diffSource=" + diffSource);
            if (!TextUtils.isEmpty(diffSource)) {
                TransportCallback progressCallback = new ProgressCallback(downloadItem.resId, true, callback);
                try {
                    // A true result means targetFile was merged and verified by applyDiff. A false
                    // result or a swallowed exception falls through to the full download.
                    if (applyDiff(downloadItem, targetFile, diffSource, request, progressCallback)) {
                        LoggerFactory.getTraceLogger().info(LOG_TAG,
                                "Success to use diff_file to merge :" + targetFile);
                        return targetFile.getAbsolutePath();
                    }
                } catch (Throwable e) {
                    // 仅当为DynamicReleaseException且未配置全量文件Url时抛出，否则吞掉异常，走全量下载流程
                    if (e instanceof DynamicReleaseException && TextUtils.isEmpty(downloadItem.fileUrl)) {
                        throw (DynamicReleaseException) e;
                    }
                }
            }
        }

        // Without a fileUrl no download happens, and the method goes straight to the existence and
        // MD5 checks below.
        if (!TextUtils.isEmpty(downloadItem.fileUrl)) {
            // 判断是否match网络环境
            if (!NetworkUtil2.isNetworkTypeMatched(context, downloadItem.networkType)) {
                throw new DynamicReleaseException("mismatch network type");
            }
            // 文件下载
            final DownloadRequest req = new DownloadRequest(downloadItem.fileUrl);
            req.setPath(targetFile.getAbsolutePath());
            // 设置是否仅仅允许wifi下网络高速传输
            if (StrategyFactory.getInstance(context).getSetOnlyWifiRequest()
                    && NetworkUtil2.isWifiOnly(downloadItem.networkType)) {
                req.setOnlyWifiRequest(true);
            }
            // The progress callback is attached, and the request records this download, only when
            // a callback was supplied.
            if (callback != null) {
                req.setTransportCallback(new ProgressCallback(downloadItem.resId, false, callback));
                request.addDownloadRequest(req);
            }
            DownloadManager downloadManager = new DownloadManager(context);
            // The download is enqueued before the delay, so the delay blocks this thread before it
            // waits on the future. For example, delaySecond 5 sleeps 5000 ms.
            Future<?> future = downloadManager.addDownload(req);
            try {
                if (delaySecond > 0) {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(1) * delaySecond);
                }
                LoggerFactory.getTraceLogger().info(LOG_TAG, "go to download :" + downloadItem.fileUrl);

                // Blocks until the download finishes. Any failure, including interruption of the
                // sleep, is rewrapped as DynamicReleaseException.
                future.get();
            } catch (Throwable throwable) {
                throw new DynamicReleaseException(throwable);
            }
        }

        if (!targetFile.exists()) {
            throw new DynamicReleaseException("target file not exist");
        }

        // The final check also fails when fileMD5 is null, because checkMd5 returns false for a
        // null hash. The bad file is deleted and DownloadRetryException makes fetchAll log
        // Fail_Verify.
        if (!checkMd5(downloadItem.fileMD5, targetFile)) {
            if (!targetFile.delete()) {
                TraceLogger.w(LOG_TAG, "Failed to delete targetFile: " + targetFile);
            }
            throw new DownloadRetryException("download fail: checkFileInMd5 fail. fileMD5=" + downloadItem.fileMD5);
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * for monitor
     */
    public static void logDiffBehavior(final DownloadItem downloadItem, String behavior, Throwable e) {
        DynamicReleaseBehaveLogger.writeDiffLog(downloadItem.bizType, downloadItem.resId,
                downloadItem.resVersion, downloadItem.resStatus, behavior, e);
    }

    /**
     * save base64 content to the target file.
     *
     * @param content BASE64 content
     * @param target  target file
     */
    public static void saveBase64ToFile(String content, File target) {
        // Parent directories are created first. If that fails the method returns silently with
        // nothing written. Decode or write errors are only logged, so a missing or partial file is
        // possible and callers must verify it themselves.
        FileOutputStream fos = null;
        try {
            if (!target.getParentFile().exists()) {
                if (!target.getParentFile().mkdirs()) {
                    return;
                }
            }
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            fos = new FileOutputStream(target);
            fos.write(data);

        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(LOG_TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    //--------------------------------------------------------------------
    //--------------------------Diff Method-------------------------------
    //--------------------------------------------------------------------

    /**
     * 按照优先级，拿到diff文件进行差分合并。 优先级:
     * 1、已下载的diff文件（基于md5相同 && 无异常）
     * 2、下发的diff文件内容(基于md5相同 && 无异常)
     * 3、下载diff文件(基于md5相同 && 无异常)
     *
     * @param downloadItem 下载项
     * @param targetFile   目标生成文件 {filesDir}/{biz}/{dir}/fileName
     * @param sourcePath   差分原文件路径
     * @param request      记录traceId
     * @param callback     差分文件下载回调
     * @return true：差分成功 & false：差分失败，需全量下载
     */
    private boolean applyDiff(final DownloadItem downloadItem, final File targetFile, String sourcePath,
                              FetchRequest request, TransportCallback callback) {
        // 优先使用已下载共用的差分文件
        try {
            // 已下载差分文件
            File diffFile = resolveFile(downloadItem, downloadItem.diffFileName);
            // The cache lookup mirrors fetchResource but uses diffFileName and diffMD5. An empty
            // diffFileName makes resolveFile return null, and the resulting NullPointerException
            // is caught by the outer catch, which returns false.
            boolean isAlreadyDownload = false;
            if (diffFile.exists()) {
                if (checkMd5(downloadItem.diffMD5, diffFile)) {
                    isAlreadyDownload = true;
                } else {
                    if (!diffFile.delete()) {
                        TraceLogger.w(LOG_TAG, "Failed to delete diffFile: " + diffFile);
                    }
                }
            }
            if (!isAlreadyDownload) {
                // 扫描目录下同名的差分文件，md5相同则复用
                File bundleDir = new File(context.getFilesDir(), downloadItem.bizType.toLowerCase());
                final String fileName = diffFile.getName();
                File[] targetFiles = FileUtil.listFiles(bundleDir, new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        // 使用fileName来判断，表示不区分resId，只要fileMD5相同，就重用下载过的文件
                        return StringUtil.equals(filename, fileName);
                    }
                });
                if (targetFiles != null && targetFiles.length > 0) {
                    for (File item : targetFiles) {
                        if (item.exists() && checkMd5(downloadItem.diffMD5, item)) {
                            isAlreadyDownload = true;
                            diffFile = item;
                            break;
                        }
                    }
                }
            }
            if (isAlreadyDownload) {
                LoggerFactory.getTraceLogger().info(LOG_TAG, "Reused cached downloaded file:" + diffFile);
            }

            // 内置&下载 差分文件
            if (!isAlreadyDownload && !TextUtils.isEmpty(downloadItem.diffContent)) {
                if (diffFile.exists() && !diffFile.delete()) {
                    IOException e = new IOException("Failed to delete old diffFile: " + diffFile);
                    logDiffBehavior(downloadItem, "Start|Fail_IO", e);
                    throw e;
                }
                saveBase64ToFile(downloadItem.diffContent, diffFile);
                TraceLogger.d(LOG_TAG, "save base64 success: " + diffFile);
                if (!checkMd5(downloadItem.diffMD5, diffFile)) {
                    if (!diffFile.delete()) {
                        TraceLogger.w(LOG_TAG, "Failed to delete diffFile: " + diffFile);
                    }
                } else {
                    isAlreadyDownload = true;
                    LoggerFactory.getTraceLogger().info(LOG_TAG, "save diffContent to:" + diffFile);
                }
            }
            // Downloading the diff is the last source. A declared size at or above the strategy's
            // maximum throws; for example, with a maximum of 1000 a size of 1000 is rejected. That
            // exception is rethrown by the outer catch, and fetchResource rethrows it only when
            // there is no fileUrl.
            if (!isAlreadyDownload && !TextUtils.isEmpty(downloadItem.diffUrl)) {

                // 文件大小校验
                int maxDiff = StrategyFactory.getInstance(context).getMaxDiffSize();
                if (downloadItem.diffFileSize >= maxDiff) {
                    TraceLogger.w(LOG_TAG, "diffFileSize is " + downloadItem.diffFileSize
                            + " but max is " + maxDiff);
                    throw new DynamicReleaseException("reach diff max size");
                }
                // delete old diff file.
                if (diffFile.exists() && !diffFile.delete()) {
                    IOException e = new IOException("Failed to delete old diffFile: " + diffFile);
                    logDiffBehavior(downloadItem, "Start|Fail_IO", e);
                    throw e;
                }

                // 差分文件下载
                final DownloadRequest req = new DownloadRequest(downloadItem.diffUrl);
                req.setPath(diffFile.getAbsolutePath());
                // 设置是否仅仅允许wifi下网络高速传输
                if (StrategyFactory.getInstance(context).getSetOnlyWifiRequest()
                        && NetworkUtil2.isWifiOnly(downloadItem.networkType)) {
                    req.setOnlyWifiRequest(true);
                }
                // Unlike the full download, the callback is always attached here, because
                // fetchResource always builds one.
                req.setTransportCallback(callback);
                request.addDownloadRequest(req);
                // 添加下载
                DownloadManager downloadManager = new DownloadManager(context);
                Future<?> future = downloadManager.addDownload(req);
                // Download and verify failures are only logged. The flag stays false and the
                // method returns false at the end, so the caller falls back to the full file.
                try {
                    future.get();
                    TraceLogger.d(LOG_TAG, diffFile + " download success.");
                    if (diffFile.exists()) {
                        if (!checkMd5(downloadItem.diffMD5, diffFile)) {
                            logDiffBehavior(downloadItem, "Start|Download|Fail_Verify", null);
                            if (!diffFile.delete()) {
                                TraceLogger.w(LOG_TAG, "Failed to delete diffFile: " + diffFile);
                            }
                        } else {
                            isAlreadyDownload = true;
                        }
                    } else {
                        IOException e = new IOException("download fail: diffFile doesn't exist.");
                        logDiffBehavior(downloadItem, "Start|Fail_Download", e);
                    }
                } catch (Throwable e) {
                    logDiffBehavior(downloadItem, "Start|Fail_Download", e);
                }
            }

            if (isAlreadyDownload) {
                // An old target is removed before merging; if it cannot be deleted, IOException is
                // thrown and caught below, returning false.
                if (targetFile.exists() && !targetFile.delete()) {
                    throw new IOException("Failed to delete targetFile: " + targetFile);
                }
                final ZipHandler zipHandler = new ZipHandler();
                // The diff file's format picks the merge path: a non-zip diff goes through
                // BasePatcher with both expected MD5s, and a zip diff goes through
                // ZipPatchApplier.
                boolean isZip = zipHandler.isZipFile(diffFile);
                TraceLogger.v(LOG_TAG, "isZipFile(" + diffFile + ") : " + isZip);
                if (!isZip) {
                    boolean result = false;
                    try {
                        // Any exception from the patcher is logged as Fail_Merge and leaves result
                        // false.
                        result = BasePatcher.patcher(targetFile.getAbsolutePath(), sourcePath,
                                diffFile.getAbsolutePath(), downloadItem.fileMD5, downloadItem.diffMD5);
                        TraceLogger.d(LOG_TAG, diffFile + " merge patch => " + targetFile + ", result=" + result);
                        if (!result) {
                            logDiffBehavior(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                        } else {
                            logDiffBehavior(downloadItem, "Start|Download|Verify|Success", null);
                            return true;
                        }
                    } catch (Throwable e) {
                        logDiffBehavior(downloadItem, "Start|Download|Verify|Fail_Merge", e);
                    }

                    return result;
                }

                // The zip applier receives the APK path and two library directories, the private
                // "plugins_lib" directory and the native library directory.
                File diskDir = new File(context.getApplicationInfo().sourceDir);
                File[] libDirs = {context.getDir("plugins_lib", Context.MODE_PRIVATE),
                        new File(context.getApplicationInfo().nativeLibraryDir)};
                // clone diff原包到一份新的临时文件
                File diffSourceFile = new File(sourcePath);
                // The copy is placed beside the diff file under the source's own name. Only this
                // copy is handed to the applier, never the installed bundle at sourcePath.
                File diffSourceTempFile = new File(diffFile.getParentFile(), diffSourceFile.getName());
                FileUtil.copySingleFile(diffSourceFile, diffSourceTempFile);
                TraceLogger.d(LOG_TAG, "copy File " + diffSourceFile + " to " + diffSourceTempFile);

                boolean bRet = false;
                try {
                    ZipEntryPatcher entryPatcher = new ZipEntryPatcher(zipHandler, new SevenZipAdapter(context), new BsPatchAdapter());

                    // 基于临时新文件做merge，merge完成后删除
                    bRet = new ZipPatchApplier(entryPatcher).applyPatch(diskDir, libDirs, diffSourceTempFile, targetFile, diffFile);
                    TraceLogger.i(LOG_TAG, "Finish bundlePatch.patch: " + targetFile + ", bRet=" + bRet);
                    if (!bRet) {
                        logDiffBehavior(downloadItem, "Start|Download|Verify|Fail_Merge", null);
                    } else {
                        logDiffBehavior(downloadItem, "Start|Download|Verify|Success", null);
                    }
                } catch (Throwable e1) {
                    logDiffBehavior(downloadItem, "Start|Download|Verify|Fail_Merge", e1);
                } finally {
                    TraceLogger.i(LOG_TAG, "Delete diffSourceTempFile: " + diffSourceTempFile);
                    // Removal of the temporary copy runs whether the merge succeeded or threw. If
                    // immediate deletion fails, FileUtil.deleteSingleFile is used instead.
                    if (!FileUtil.deleteSingleFileImmediately(diffSourceTempFile.getAbsolutePath())) {
                        FileUtil.deleteSingleFile(diffSourceTempFile.getAbsolutePath());
                    }
                }
                return bRet;
            }
        } catch (Throwable e) {
            logDiffBehavior(downloadItem, "Start|Fail", e);
            // Only DynamicReleaseException, such as the size cap, escapes to fetchResource; every
            // other failure is logged as "Start|Fail" and reported as false.
            if (e instanceof DynamicReleaseException) {
                throw (DynamicReleaseException) e;
            } else {
                return false;
            }
        }

        // Reached when no verified diff file could be obtained from any source.
        return false;
    }

    /**
     * Compares case-insensitively against the hash computed by Md5Verifier. Returns false for a
     * null hash, a null file or a missing file, so a missing expected hash never verifies.
     */
    public static boolean checkMd5(String md5, File file) {
        if (md5 != null && file != null && file.exists()) {
            return (md5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(file)));
        }
        return false;
    }

    /**
     * 文件下载&差分全流程。
     * 1、串行执行多个资源项。
     * 2、利用shared pref记录重试次数。
     * 3、异步回调监听。
     *
     * @param resourceInfo 资源信息（版本与业务类型）
     * @param items        项目里的item
     * @param request      下载请求
     * @param delaySecond  延时单位为S
     * @param maxRetry     同一url每天的最大重试次数
     */
    public List<DynamicReleaseEntity> fetchAll(DynamicResourceInfo resourceInfo,
                                               List<DynamicResourceItem> items, FetchRequest request,
                                               long delaySecond, int maxRetry, IDynamicReleaseCallback callback) {
        // 以项目为单位的串行阶段性结果集对象。
        final List<DynamicReleaseEntity> result = new ArrayList<DynamicReleaseEntity>(items.size());
        String version = resourceInfo.version;
        DynamicResourceBizType bizType = resourceInfo.bizType;
        for (DynamicResourceItem item : items) {
            DownloadItem downloadItem = new DownloadItem(bizType, version, item);
            String fileLocation;
            try {
                // Each successful path, whether cached, inline, merged or downloaded, becomes one
                // entity carrying the item's id, version, type and description.
                fileLocation = fetchResource(downloadItem, request, delaySecond, maxRetry, callback);
                LoggerFactory.getTraceLogger().warn(LOG_TAG, "Downloaded item location: " + fileLocation);
                // 单个资源包下载结果集对象
                result.add(new DynamicReleaseEntity(version, item.resId, item.resVersion, item.resType,
                        item.issueDesc, fileLocation));
            } catch (Throwable e) {
                // 重试
                String behavior = "Start|Fail_IO";
                // Exception types map to the logged stage: DynamicReleaseException becomes
                // Fail_Download, DownloadRetryException becomes Fail_Verify, and anything else
                // stays Fail_IO.
                if (e instanceof DynamicReleaseException) {
                    behavior = "Start|Fail_Download";
                } else if (e instanceof DownloadRetryException) {
                    behavior = "Start|Download|Fail_Verify";
                }

                DynamicReleaseBehaveLogger.writeLog(bizType.name(),
                        item.resId, item.resVersion, item.resStatus,
                        behavior, e, item.getLogParams());

                // 只记录失败次数，不做立即重试。
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        RESOURCE_RETRY_SP_KEY, Context.MODE_PRIVATE);
                // Every failure adds one to the counter fetchResource checks, including a failure
                // thrown because the cap was reached. For example, traceId "t" and fileUrl "u"
                // give the key "t@u", and a null fileUrl gives "t@null". Counts are written even
                // when maxRetry is not positive, but they are only read and reset when it is.
                int retryTimes = sharedPreferences.getInt(request.traceId + "@" + downloadItem.fileUrl, 0);
                sharedPreferences.edit().
                        putInt(request.traceId + "@" + downloadItem.fileUrl, retryTimes + 1).
                        commit();
            }
        }

        return result;
    }
}
