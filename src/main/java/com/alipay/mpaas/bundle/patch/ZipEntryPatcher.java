/*
 * Builds one entry of a new bundle tree from its old copy and a patch file, following the
 * operation in the entry's ZipEntryRecord. A directory entry is only created. A file entry is
 * added, kept, copied or binary-patched through BsPatcher. A nested zip or 7z entry with CHANGE is
 * unpacked next to its files. Its entry_records.pb then drives a recursive patchEntry call for
 * each child, and the result is zipped again into tempFile. When an operation lacks the files it
 * needs, the method throws IllegalArgumentException instead of returning false. entryFile keeps
 * every child path inside its unpack directory.
 */
package com.alipay.mpaas.bundle.patch;

import android.os.RemoteException;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.alipay.mpaas.bundle.zip.SevenZipFileOperator;
import com.alipay.mpaas.bundle.zip.ZipFileOperator;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 * @ClassName: ZipEntryPatcher
 * @Package: com.alipay.mpaas.bundle.patch
 * @Description: patch entries
 */
public final class ZipEntryPatcher {

    private static final String PATCH_TAG = "ZipPatch";

    /**
     * real zip operator.
     */
    public final ZipFileOperator zipOperator;
    /**
     * seven z operator to unzip 7z file.
     */
    public final SevenZipFileOperator sevenZipOperator;
    /**
     * bsdiff/bspatch algorithm
     */
    public final BsPatcher         bsPatcher;

    public ZipEntryPatcher(ZipFileOperator zipOperator,
                           SevenZipFileOperator sevenZipOperator,
                           BsPatcher bsPatcher) {
        this.zipOperator = zipOperator;
        this.sevenZipOperator = sevenZipOperator;
        this.bsPatcher = bsPatcher;
    }

    public ZipFileOperator getZipOperator() {
        return zipOperator;
    }

    @SuppressWarnings("unused")
    public boolean patchEntry(ZipEntryRecord record, File oldFile, File tempFile,
                              File patchFile, String patchMd5sum) throws RemoteException, IOException {
        // Stays false unless a branch below sets it; the method's result is this value.
        boolean bRet = false;
        String entryName = record.name;
        EntryType entryType = record.entryType;

        /**
         * create dir
         */
        if (entryType == EntryType.DIRECTORY) {
            if (!tempFile.exists()) {
                if (!tempFile.mkdirs()) {
                    throw new IOException("Failed to mkdirs: " + tempFile);
                }
                Log.d(PATCH_TAG, "mkdirs: " + tempFile);
            }
            return true;
        }
        Log.d(PATCH_TAG, "enter patch."
                + " entryType: " + record.entryType
                + ", opType: " + record.opType
                + "\noldFile: " + oldFile
                + " exists: " + oldFile.exists()
                + "\npatchFile: " + patchFile + " exists: " + patchFile.exists());


        // Set only by a switch branch whose file-existence checks passed; it tells an invalid
        // operation apart from one that ran and failed.
        boolean legalOp = false;
        if (entryType == EntryType.FILE) {

            switch (record.opType) {
                // A removal is valid only when no patch file exists. Nothing is written to
                // tempFile, so the entry is simply absent from the new tree, and the old file is
                // not touched.
                case REMOVE:
                    /**
                     * 没有patch file
                     */
                    if (!patchFile.exists()) {
                        Log.i(PATCH_TAG, "removeFile: "+ oldFile);
                        bRet = true;
                        legalOp = true;
                    } else {
                        legalOp = false;
                    }
                    break;

                // For an added file, the patch file holds the complete new content.
                case ADD:
                    if (!patchFile.exists()) {
                        legalOp = false;
                    } else {
                        /**
                         * 没有原始文件，直接将patchFile当做全新文件拷贝过去
                         */
                        bRet = FileUtil.copyFile(patchFile, tempFile);
                        legalOp = true;
                        Log.i(PATCH_TAG, "copyFile(add): " + patchFile
                                + " => " + tempFile + " because old file not exist.");
                    }
                    break;
                // patchMd5sum is computed by the caller from the patch file and passed to
                // BsPatcher unchanged.
                case CHANGE:
                    // 不存在老文件抛错
                    if (!oldFile.exists() || !patchFile.exists()) {// 将复杂了两个逻辑或在一起判断
                        legalOp = false;
                    } else {
                        bRet = bsPatcher.patch(oldFile, tempFile, patchFile,
                                entryName, patchMd5sum);
                        legalOp = true;

                        Log.i(PATCH_TAG, "bspatch: " + oldFile + " vs " + patchFile
                                + "[" + patchMd5sum + "] => "
                                + tempFile + "[" + entryName + "], bRet=" + bRet);
                    }
                    break;
                // An unchanged entry is copied from the old tree; no patch file is needed.
                case NOCHANGE:
                    if (!oldFile.exists()) {
                        legalOp = false;
                    } else {
                        bRet = FileUtil.copyFile(oldFile, tempFile);
                        legalOp = true;
                        Log.i(PATCH_TAG, "copyFile(no-change): "
                                + oldFile + " => " + tempFile);
                    }
                    break;
            }
            // Also reached when opType matches no case, since no branch set legalOp.
            if (!legalOp) {
                Log.e(PATCH_TAG, "isLegalOperate! FILE OP:" + record.opType + " not legal operate! "
                        + "\npatchFile " + patchFile + ",  exists: "
                        + patchFile.exists() + "\noldFile " + oldFile
                        + ", exists: " + oldFile.exists());

                throw new IllegalArgumentException("isLegalOperate: " + record.opType);
            }

        } else if (entryType == EntryType.ZIP || entryType == EntryType.SEVEN_Z) {

            switch (record.opType) {
                case REMOVE:
                    if (!patchFile.exists()) {
                        Log.i(PATCH_TAG, "removeFile: " + oldFile);
                        bRet = true;
                        legalOp = true;
                    } else {
                        legalOp = false;
                    }
                    break;
                case ADD:
                    if (!patchFile.exists()) {
                        legalOp = false;
                    } else {
                        bRet = FileUtil.copyFile(patchFile, tempFile);
                        legalOp = true;
                        Log.i(PATCH_TAG, "copyFile(add): " + oldFile
                                + " => " + tempFile + " because no patch file!");
                    }
                    break;
                case CHANGE:
                    if (!oldFile.exists() || !patchFile.exists()) {
                        legalOp = false;
                    } else {
                        // The unpack directory is the file name without its last extension, placed
                        // beside the archive. For example, a/res.zip unpacks into a/res, and a
                        // name without a dot is used as it is.
                        String tmpOldFileName = oldFile.getName();
                        String tmpOldFilePathWithoutExt = tmpOldFileName.contains(".")
                                ? tmpOldFileName.substring(0, tmpOldFileName.lastIndexOf(".")) : tmpOldFileName;
                        File oldFileUnzipDir = new File(oldFile.getParent(),
                                tmpOldFilePathWithoutExt);

                        // The old archive is unpacked with the operator that matches its own type.
                        if (EntryType.ZIP == record.entryType) {
                            zipOperator.unzip(oldFile, oldFileUnzipDir);
                        } else {
                            sevenZipOperator.unzip(oldFile, oldFileUnzipDir);
                        }
                        String tmpPatchFileName = patchFile.getName();
                        String tmpPatchFilePathWithoutExt = tmpPatchFileName.contains(".")
                                ? tmpPatchFileName.substring(0, tmpPatchFileName.lastIndexOf(".")) : tmpPatchFileName;
                        File patchFileUnzipDir = new File(patchFile.getParent(),
                                tmpPatchFilePathWithoutExt);
                        ZipFileOperator operator =
                                EntryType.ZIP == EntryType.ZIP ? zipOperator : zipOperator;

                        operator.unzip(patchFile, patchFileUnzipDir);
                        //load entry_records.pb
                        ZipFileRecord zipFileRecord = null;
                        // The unpacked patch archive must contain entry_records.pb. If it is
                        // missing, FileNotFoundException propagates and nothing is cleaned up.
                        InputStream entryRecordsIS = new FileInputStream(new File(patchFileUnzipDir,
                                "entry_records.pb"));
                        try {
                            byte[] data = StreamUtil.streamToBytes(entryRecordsIS);
                            zipFileRecord = new Wire().parseFrom(data, ZipFileRecord.class);
                            Log.w(PATCH_TAG,patchFile+"'zipFileRecord => "+zipFileRecord);
                        } finally {
                            StreamUtil.closeSafely(entryRecordsIS);
                        }
                        String tmpNewFileName = tempFile.getName();
                        String tmpNewFilePathWithoutExt = tmpNewFileName.contains(".")
                                ? tmpNewFileName.substring(0, tmpNewFileName.lastIndexOf(".")) : tmpNewFileName;
                        File newFileUnzipDir = new File(tempFile.getParentFile(),
                                tmpNewFilePathWithoutExt);
                        // Cleared first so leftovers from an earlier run are not zipped into the
                        // result.
                        if (newFileUnzipDir.exists()) {
                            FileUtil.deleteFile(newFileUnzipDir);
                        }
                        if (!newFileUnzipDir.mkdirs()) {
                            throw new IOException("Failed to mkdirs: " + newFileUnzipDir);
                        }
                        // Starts true and is ANDed with each child's result below.
                        bRet = true;
                        // iterate all entries
                        for (ZipEntryRecord childRecord : zipFileRecord.entries) {
                            // Each child name is resolved through entryFile, so a name such as
                            // "../x" throws IOException instead of reaching outside the unpack
                            // directories.
                            File newFileUnzipEntry = entryFile(newFileUnzipDir,childRecord.name);
                            File patchFileUnzipEntry = entryFile(patchFileUnzipDir, childRecord.name);
                            File oldFileUnzipEntry  = entryFile(oldFileUnzipDir, childRecord.name);
                            String fileEntryMd5 = null;
                            // Only FILE children get an MD5, computed from the child's patch file
                            // for BsPatcher; other types pass null.
                            if (childRecord.entryType == EntryType.FILE) {
                                fileEntryMd5 = Md5Verifier.genFileMd5sum(patchFileUnzipEntry);
                            }
                            // Because of the short-circuit &&, once one child returns false,
                            // patchEntry is not called for the remaining children.
                            bRet= bRet&&patchEntry(childRecord, oldFileUnzipEntry,
                                    newFileUnzipEntry, patchFileUnzipEntry, fileEntryMd5);
                        }
                        // tempFile is rebuilt only when every child succeeded; on failure it is
                        // left as it was.
                        if (bRet) {
                            if (tempFile.exists()) {
                                FileUtil.deleteFile(tempFile);
                            }
                            // For a 7z entry the record's level is set to
                            // Deflater.BEST_COMPRESSION before zipping, so the output is written
                            // by the zip operator at that level.
                            if (EntryType.ZIP != record.entryType) {
                                zipFileRecord.level = Deflater.BEST_COMPRESSION;
                            }
                            operator.zip(newFileUnzipDir, zipFileRecord, tempFile);
                        }
                        // The three unpack directories are removed whether or not the children
                        // succeeded. An exception thrown earlier skips this removal.
                        FileUtil.deleteFile(oldFileUnzipDir);
                        FileUtil.deleteFile(newFileUnzipDir);
                        FileUtil.deleteFile(patchFileUnzipDir);
                        // The operation counts as legal even when bRet is false, so a failed child
                        // makes the method return false instead of throwing.
                        legalOp = true;
                    }
                    break;
                case NOCHANGE:
                    if (!oldFile.exists()) {
                        legalOp = false;
                    } else {
                        bRet = FileUtil.copyFile(oldFile, tempFile);
                        legalOp = true;
                        Log.i(PATCH_TAG, "copyFile(no-change-zip): "
                                + oldFile + " => " + tempFile + " because no patch file!");
                    }
                    break;
            }

            // Reached when the file checks of the chosen operation fail, or when opType matches no
            // case.
            if (!legalOp) {
                throw new IllegalArgumentException("ZIP OP:" + record.opType + " not legal operate! "
                        + "patchFile exists: " + patchFile.exists()
                        + " oldFile exists: " + oldFile.exists());
            }
        }

        return bRet;
    }

    /**
     * Resolves entryName under baseDir and throws IOException if the canonical path leaves
     * baseDir.
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        // Canonical paths resolve ".." and symbolic links. For example, base /t/new with name
        // "../x" gives /t/x, which fails the check.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops a sibling such as /t/newer from passing as a child of /t/new.
        // A path equal to the base itself is accepted.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }
}
