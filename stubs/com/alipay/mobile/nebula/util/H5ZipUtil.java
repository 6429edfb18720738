// Stand-in for mPaaS Nebula H5 container (not served): unzips a zip file (or stream) into a folder,
// keeping the entries' paths; false on any error or on an entry that would leave the folder.
package com.alipay.mobile.nebula.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class H5ZipUtil {

    public static boolean unZip(String zipFile, String folderPath) {
        try (InputStream in = new FileInputStream(zipFile)) {
            return unZip(in, folderPath);
        } catch (IOException e) {
            Log.e("H5ZipUtil", "cannot unzip " + zipFile, e);
            return false;
        }
    }

    public static boolean unZip(InputStream in, String folderPath) {
        File folder = new File(folderPath);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            String root = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    Log.e("H5ZipUtil", "entry outside the folder: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("H5ZipUtil", "cannot unzip into " + folderPath, e);
            return false;
        }
    }
}
