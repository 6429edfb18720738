/*
 * Unpacks a zip archive into a directory while recording each entry's metadata in a ZipFileRecord,
 * and packs a directory back into a zip using such a record. unzip clears and recreates the target
 * directory, then extractZipRecord writes every entry to disk and captures name, time, CRC, sizes,
 * method, flag, extra and comment, plus the MD5 of the archive and of each extracted file.
 * writeZip later reads those fields to rebuild each entry with the same metadata, filling in a
 * missing CRC or size from the files on disk. The optional sevenZipPolicy decides whether
 * extracted non-zip files are tagged SEVEN_Z, which changes how writeZip sizes them.
 */
package com.alipay.mpaas.bundle.zip;

import android.os.RemoteException;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.checksum.CrcUtil;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okio.ByteString;

public class ZipHandler
  implements ZipFileOperator
{
  /**
   * When non-null and enabled, makes extractZipRecord tag every extracted regular file that does
   * not open as a zip as SEVEN_Z instead of FILE; null counts as disabled.
   */
  public SevenZipFileOperator sevenZipPolicy;

  // Rejects entry names that could point outside the target directory: absolute names, ".."
  // segments and backslashes. Nested names such as "lib/a.so" pass.
  public static boolean isSafeEntryName(String entryName)
  {
    return (!entryName.startsWith("/")) && (!entryName.contains("\\")) && (!java.util.Arrays.asList(entryName.split("/")).contains(".."));
  }

  /**
   * Called by unzip once targetFile exists and is empty. Extracts entries in archive order and
   * returns one ZipEntryRecord per entry, directories included; the first unsafe name or failed
   * mkdir throws IOException and stops, leaving files already written in place.
   */
  private ZipFileRecord extractZipRecord(File zipFile, File targetFile)
    throws IOException
  {
    EntryType entryType;
    ZipFileRecord zipFileRecord = new ZipFileRecord();
    ZipFile zipFileHandler = new ZipFile(zipFile);
    try {
      zipFileRecord.entries = new ArrayList();
      try {
          // Catching Throwable keeps a NoSuchMethodError on runtimes without ZipFile.getComment
          // from failing the unzip; the comment then stays null and writeZip sets none.
          zipFileRecord.comment = zipFileHandler.getComment();
      }catch (Throwable e) {
          Log.w("ZipHandler","java.lang.NoSuchMethodError: java.util.zip.ZipFile.getComment().");
      }
      zipFileRecord.md5 = Md5Verifier.genFileMd5sum(zipFile);
      Enumeration<?> enumeration = zipFileHandler.entries();
      while (enumeration.hasMoreElements()) {
        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
        String entryName = zipEntry.getName();
        // Checked before any file for this entry is created, so a name like "../x" never reaches
        // new File(targetFile, ...).
        if (!isSafeEntryName(entryName)) {
          throw new IOException("pathSecurityCheck fail: " + entryName);
        }
        ZipEntryRecord zipEntryRecord = new ZipEntryRecord();
        if (zipEntry.isDirectory()) {
          zipEntryRecord.entryType = EntryType.DIRECTORY;
          File destFile = new File(targetFile, entryName);
          Log.d("ZipHandler", "ExtractEntry: " + destFile);
          // An existing directory is accepted; mkdirs only has to succeed when nothing is there
          // yet.
          if ((!destFile.exists()) && (!destFile.mkdirs())) {
            throw new IOException("Failed to mkdir: " + destFile);
          }
        } else {
          File destFile = new File(targetFile, entryName);
          File dirFile = destFile.getParentFile();
          // Parents are created here because a file entry may come before, or without, its own
          // directory entry.
          if ((!dirFile.exists()) && (!dirFile.mkdirs())) {
            throw new IOException("Failed to mkdir: " + dirFile);
          }
          StreamUtil.streamToStream(zipFileHandler.getInputStream(zipEntry), new FileOutputStream(destFile));
          Log.d("ZipHandler", "ExtractEntry: " + destFile);
          zipEntryRecord.md5 = Md5Verifier.genFileMd5sum(destFile);
          // The type is chosen by trying to open the extracted file as an archive, so any entry
          // that opens as a zip is ZIP whatever its name; otherwise the seven-zip policy decides
          // between SEVEN_Z and FILE.
          if (isZipFile(destFile)) {
            entryType = EntryType.ZIP;
          } else if (this.sevenZipPolicy != null && this.sevenZipPolicy.isSevenZipEnabled()) {
            entryType = EntryType.SEVEN_Z;
          } else {
            entryType = EntryType.FILE;
          }
          zipEntryRecord.entryType = entryType;
        }
        zipEntryRecord.name = entryName;
        zipEntryRecord.time = zipEntry.getTime();
        zipEntryRecord.crc = zipEntry.getCrc();
        zipEntryRecord.size = zipEntry.getSize();
        zipEntryRecord.compressedSize = zipEntry.getCompressedSize();
        zipEntryRecord.method = zipEntry.getMethod();
        try {
          // flag has no public getter, so it is read by reflection; on failure the record keeps
          // null and writeZip leaves the new entry's flag untouched.
          zipEntryRecord.flag = (Integer) ReflectUtil.getFieldValue(ZipEntry.class, zipEntry, "flag");
        } catch (Throwable e) {
        }
        byte[] extra = zipEntry.getExtra();
        if (extra != null) {
          zipEntryRecord.extra = ByteString.of(extra);
        }
        zipEntryRecord.comment = zipEntry.getComment();
        zipFileRecord.entries.add(zipEntryRecord);
      }
      return zipFileRecord;
    } finally {
      // Closes the archive on both the success path and the exception path.
      zipFileHandler.close();
    }
  }

  /**
   * sourceFile is a directory laid out like an extraction, and each record's name is resolved
   * against it. The passed record is mutated: a missing method, crc or size is filled in and
   * written back into it.
   */
  public static void writeZip(File sourceFile, ZipFileRecord zipFileRecord, File targetFile)
    throws IOException
  {
    ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(targetFile));
    // A null record or an empty entry list takes the fallback branch below.
    if(zipFileRecord!=null&&zipFileRecord.entries!=null&&!zipFileRecord.entries.isEmpty()){
      zipOutputStream.setLevel(zipFileRecord.level);
      String zipComment = zipFileRecord.comment;
      if (zipComment != null) {
        zipOutputStream.setComment(zipComment);
      }
      for (ZipEntryRecord zipEntryRecord : zipFileRecord.entries) {
        File sourceEntry = new File(sourceFile, zipEntryRecord.name);
        Log.d("ZipHandler", "PutNextEntry: " + sourceEntry);
        ZipEntry destEntry = new ZipEntry(zipEntryRecord.name);
        destEntry.setTime(zipEntryRecord.time);
        // A null method defaults to DEFLATED and is stored back into the record.
        if (zipEntryRecord.method == null) {
          zipEntryRecord.method = ZipEntry.DEFLATED;
        }
        destEntry.setMethod(zipEntryRecord.method);
        // SEVEN_Z entries take their size from the file on disk rather than the record. With
        // STORED, ZipOutputStream needs size, CRC and compressed size before putNextEntry, so the
        // CRC is computed here and the compressed size equals the file length.
        if (EntryType.SEVEN_Z == zipEntryRecord.entryType) {
          destEntry.setSize(sourceEntry.length());
          if (zipEntryRecord.method == ZipEntry.STORED) {
            destEntry.setCrc(CrcUtil.computeCrc(sourceEntry));
            destEntry.setCompressedSize(sourceEntry.length());
          }
        } else {
          // Other types reuse the recorded CRC and size, computing them from the file only when
          // null.
          if (zipEntryRecord.crc == null) {
            zipEntryRecord.crc = CrcUtil.computeCrc(sourceEntry);
          }
          destEntry.setCrc(zipEntryRecord.crc);
          if (zipEntryRecord.size == null) {
            zipEntryRecord.size=sourceEntry.length();
          }
          destEntry.setSize(zipEntryRecord.size);
          // For STORED entries the recorded compressedSize is used as-is; for DEFLATED the stream
          // works it out while writing.
          if (zipEntryRecord.method == ZipEntry.STORED) {
            destEntry.setCompressedSize(zipEntryRecord.compressedSize);
          }
        }
        if (zipEntryRecord.flag != null) {
          try {
            ReflectUtil.setFieldValue(ZipEntry.class, destEntry, "flag", zipEntryRecord.flag);
          } catch (Throwable th) {
          }
        }
        if (zipEntryRecord.extra != null) {
          destEntry.setExtra(zipEntryRecord.extra.toByteArray());
        }
        if (zipEntryRecord.comment != null) {
          destEntry.setComment(zipEntryRecord.comment);
        }
        zipOutputStream.putNextEntry(destEntry);
        // Directory entries have no file behind them, so only a header is written.
        if (sourceEntry.isFile()) {
          FileInputStream fileInputStream = new FileInputStream(sourceEntry);
          StreamUtil.copyStreamWithoutClosing(fileInputStream, zipOutputStream);
          StreamUtil.closeSafely(fileInputStream);
        }
        zipOutputStream.closeEntry();
        zipOutputStream.flush();
      }
    } else {
      // No entry records: pack every file of the directory with default settings
      zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
      File[] curFileList = FileUtil.listFiles(sourceFile);
      String dirPath = sourceFile.getAbsolutePath() + File.separator;
      for (File curFile : curFileList) {
        Log.d("ZipHandler", "PutNextEntry: " + curFile);
        String absolutePath = curFile.getAbsolutePath();
        // Entry names are paths relative to sourceFile: with sourceFile /a/b, the file
        // /a/b/x/y.txt becomes the entry x/y.txt.
        ZipEntry zipEntry = new ZipEntry(absolutePath.replace(dirPath, ""));
        zipEntry.setSize(curFile.length());
        zipEntry.setMethod(ZipEntry.DEFLATED);
        // Entries get the packing time, not the files' own modification times.
        zipEntry.setTime(System.currentTimeMillis());
        zipOutputStream.putNextEntry(zipEntry);
        FileInputStream fileInputStream = new FileInputStream(curFile);
        StreamUtil.copyStreamWithoutClosing(fileInputStream, zipOutputStream);
        StreamUtil.closeSafely(fileInputStream);
        zipOutputStream.closeEntry();
        zipOutputStream.flush();
      }
    }
    zipOutputStream.close();
  }

  /**
   * Deletes any existing target directory first so no files from an earlier extraction survive,
   * then recreates it and extracts into it; a failed delete or mkdir throws IOException before
   * anything is read.
   */
  @Override
  public ZipFileRecord unzip(File zipFile, File targetFile)
          throws RemoteException, IOException {
    Log.d("ZipHandler", "unzip : " + zipFile + " => " + targetFile);
    if (targetFile.exists() && !FileUtil.deleteFile(targetFile)) {
      throw new IOException("Failed to delete dir: " + targetFile);
    } else if (targetFile.mkdirs()) {
      return extractZipRecord(zipFile, targetFile);
    } else {
      throw new IOException("Failed to mkdir: " + targetFile);
    }
  }

  /**
   * Removes an existing target file, then writes the archive through writeZip; an undeletable
   * target throws before anything is written.
   */
  @Override
  public final void zip(File sourceFile, ZipFileRecord zipFileRecord, File targetFile)
          throws IOException {
    Log.i("ZipHandler", "zip : " + sourceFile + " => " + targetFile);
    if (targetFile.exists() && !FileUtil.deleteSingleFileImmediately(targetFile)) {
      throw new IOException("Failed to delete file: " + targetFile);
    } else {
      writeZip(sourceFile, zipFileRecord, targetFile);
    }
  }

  /**
   * Answers by trying to open the file with ZipFile; any exception, including one for a missing or
   * unreadable file, yields false.
   */
  @Override
  public final boolean isZipFile(File zipFile) {
      boolean result = true;
      try {
        new ZipFile(zipFile).close();
      } catch (Exception e) {
        result = false;
      }
      return result;
  }
}
