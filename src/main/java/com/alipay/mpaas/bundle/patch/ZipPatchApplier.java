/*
 * Turns an old zip and a patch archive into a new zip. Both archives are unpacked beside
 * themselves, and the patch's entry_records.pb lists the entries to build. For each entry, the old
 * counterpart is found under a name the diff map may rename. A missing lib/ file is recovered from
 * library directories, and a missing assets/ file from the original zip. Each entry is then handed
 * to ZipEntryPatcher.patchEntry. The new tree is zipped into newFile only if every entry
 * succeeded, and the unpack directories are removed afterwards.
 */
package com.alipay.mpaas.bundle.patch;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.diff.DiffFileMap;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.squareup.wire.Wire;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Applies a patch archive to an old zip, producing the new zip.
 */
public final class ZipPatchApplier  {

    private static final String PATCH_TAG = "ZipPatch";

    /**
     * patch entry operator.
     */
    public final ZipEntryPatcher entryPatcher;

    /**
     * The patcher's zip operator is also used here for unpacking and for the final zip.
     */
    public ZipPatchApplier(ZipEntryPatcher entryPatcher) {
        this.entryPatcher = entryPatcher;
    }

    /**
     * @param originalFile      original old zip, read for missing assets entries
     * @param oldFileLibrary    directories searched for missing lib entries
     * @param oldFile           old zip
     * @param newFile           new zip
     * @param patchFile         patch data
     * @return whether all entries were patched
     */
    @SneakyThrows
    public boolean applyPatch(File originalFile, File[] oldFileLibrary, File oldFile, File newFile, File patchFile) {
        // Stays true only while every entry patched so far has succeeded.
        boolean bRet = true;
        // Opened only when an assets/ entry has to be recovered; the finally block closes it.
        ZipFile oldZipFile = null;

        try {
            String tmpOldFileName = oldFile.getName();
            String tmpOldFilePathWithoutExt = tmpOldFileName.contains(".")
                    ? tmpOldFileName.substring(0, tmpOldFileName.lastIndexOf(".")) : tmpOldFileName;
            // For example, /d/old.apk unpacks into /d/old; a name without a dot is used as it is.
            File oldFileUnzipDir = new File(oldFile.getParent(),
                    tmpOldFilePathWithoutExt);
            // unzip old file
            entryPatcher.getZipOperator().unzip(oldFile, oldFileUnzipDir);

            String tmpPatchFileName = patchFile.getName();
            String tmpPatchFilePathWithoutExt = tmpPatchFileName.contains(".")
                    ? tmpPatchFileName.substring(0, tmpPatchFileName.lastIndexOf(".")) : tmpPatchFileName;
            File patchFileUnzipDir = new File(patchFile.getParent(),
                    tmpPatchFilePathWithoutExt);

            // The patch archive is always unpacked with the zip operator.
            entryPatcher.getZipOperator().unzip(patchFile, patchFileUnzipDir);
            //load entry_records.pb
            ZipFileRecord zipFileRecord = null;
            // If entry_records.pb is missing, FileNotFoundException propagates and the unpacked
            // directories are left in place.
            InputStream entryRecordsIS = new FileInputStream(new File(patchFileUnzipDir,
                    "entry_records.pb"));
            try {
                byte[] data = StreamUtil.streamToBytes(entryRecordsIS);
                zipFileRecord = new Wire().parseFrom(data, ZipFileRecord.class);
                Log.w(PATCH_TAG,patchFile+"'zipFileRecord => "+zipFileRecord);
            } finally {
                StreamUtil.closeSafely(entryRecordsIS);
            }
            String tmpNewFileName = newFile.getName();
            String tmpNewFilePathWithoutExt = tmpNewFileName.contains(".")
                    ? tmpNewFileName.substring(0, tmpNewFileName.lastIndexOf(".")) : tmpNewFileName;
            File newFileUnzipDir = new File(newFile.getParent(),
                    tmpNewFilePathWithoutExt);
            // Cleared so files from an earlier run do not end up in newFile.
            if (newFileUnzipDir.exists()) {
                FileUtil.deleteFile(newFileUnzipDir);
            }
            if (!newFileUnzipDir.mkdirs()) {
                throw new IOException("Failed to mkdirs: " + newFileUnzipDir);
            }
            // Maps new entry names to the old names they were built from.
            DiffFileMap diffFileMap = new DiffFileMap(new File(patchFileUnzipDir,"assets/diff_file_map.ini"));
            // iterate all entries
            for (ZipEntryRecord record : zipFileRecord.entries) {
                String entryName = record.name;
                // The map file is listed among the records but is not itself patched into the new
                // tree.
                if ("assets/diff_file_map.ini".equals(entryName)){
                    // skip the diff map file itself
                    continue;
                }
                File newFileUnzipEntry = entryFile(newFileUnzipDir, entryName);
                File patchFileUnzipEntry = entryFile(patchFileUnzipDir, entryName);
                String mapEntryName = diffFileMap.getOldEntryName(entryName);
                if (mapEntryName != null) {
                    Log.i(PATCH_TAG, "[diff map] map new entry: " + entryName + " to old entry: " + mapEntryName);
                }
                // With no mapping, the old entry is assumed to have the same name as the new one.
                if (mapEntryName == null) {
                    mapEntryName = entryName;
                }
                // Only the old side uses the mapped name; the new and patch paths use the record's
                // own name.
                File oldFileUnzipEntry = entryFile(oldFileUnzipDir, mapEntryName);
                // An old entry missing from the unpacked old zip is recovered here so that CHANGE
                // and NOCHANGE find it.
                if (!oldFileUnzipEntry.exists()) {
                    if (mapEntryName.startsWith("lib/")) {
                        // Only the file name is kept, for example "lib/armeabi/libfoo.so" becomes
                        // "libfoo.so", and it is looked up directly in each library directory.
                        String fileName = mapEntryName.substring(mapEntryName.
                                lastIndexOf(File.separator)+1);
                        // oldFileLibrary must hold at least two directories. Only the first two
                        // are searched, and the first one that holds the file is used.
                        for (int libDirIndex = 0; libDirIndex < 2; libDirIndex++) {
                            File oldFileLibDir = oldFileLibrary[libDirIndex];
                            File oldLibraryFile = new File(oldFileLibDir, fileName);
                            boolean exists = oldLibraryFile.exists();
                            Log.i(PATCH_TAG, oldLibraryFile + " exists=" + exists);
                            if (exists) {
                                FileUtil.copySingleFile(oldLibraryFile, oldFileUnzipEntry);
                                Log.d(PATCH_TAG, "copy file :" + oldLibraryFile + "=>" + oldFileUnzipEntry);
                                break;
                            }
                        }
                    } else if (mapEntryName.startsWith("assets/")) {
                        // The original zip is opened once, on the first missing assets entry, and
                        // reused for later ones; it is closed when the patch ends.
                        if (null == oldZipFile) {
                            oldZipFile = new ZipFile(originalFile);
                        }

                        // Looked up under the mapped name in the original zip.
                        ZipEntry oldZipFileEntry = oldZipFile.getEntry(mapEntryName);
                        if (oldZipFileEntry != null) {
                            InputStream oldZipFileIS = oldZipFile.getInputStream(oldZipFileEntry);
                            StreamUtil.streamToFile(oldZipFileIS, oldFileUnzipEntry);
                            StreamUtil.closeSafely(oldZipFileIS);
                        } else {
                            // The entry stays missing, so patchEntry throws
                            // IllegalArgumentException for CHANGE or NOCHANGE on it.
                            Log.w(PATCH_TAG, mapEntryName + " is not exist in" + originalFile);
                        }
                    }
                }

                String fileEntryMd5 = null;
                // The MD5 of the patch file is computed only for FILE entries and is handed to
                // patchEntry for BsPatcher.
                if (record.entryType == EntryType.FILE) {
                    fileEntryMd5 = Md5Verifier.genFileMd5sum(patchFileUnzipEntry);
                }

                boolean entryPatched = entryPatcher.patchEntry(record, oldFileUnzipEntry,
                        newFileUnzipEntry, patchFileUnzipEntry, fileEntryMd5);

                // entryPatched comes first, so every entry is still patched and logged after an
                // earlier failure.
                bRet = entryPatched && bRet;
                Log.d(PATCH_TAG, "BundlePatch.ZipPatch.patch("
                        + entryName + " [" + record.entryType + "]) : bTemp="
                        + entryPatched + ", bRet=" + bRet);
            }

            // newFile is written only when every entry succeeded; an existing newFile is deleted
            // first.
            if (bRet) {
                if (newFile.exists()) {
                    FileUtil.deleteFile(newFile);
                }

                entryPatcher.getZipOperator().zip(newFileUnzipDir, zipFileRecord, newFile);
            }

            // This removal runs only when no exception was thrown above.
            FileUtil.deleteFile(oldFileUnzipDir);
            FileUtil.deleteFile(newFileUnzipDir);
            FileUtil.deleteFile(patchFileUnzipDir);
        } finally {
            StreamUtil.closeSafely(oldZipFile);
        }

        return bRet;
    }

    /**
     * Keeps a resolved entry inside baseDir. For example, "../x" under /d/new resolves to /d/x and
     * throws IOException, and the separator check stops /d/newer from matching.
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }
}
