package app.h5.bridge;

import android.app.Application;
import android.text.TextUtils;

import app.cache.server.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import k.c0.h_2;
import k.x.c.j_2;

public final class CacheFiles {

 public static final CacheFiles INSTANCE = new CacheFiles();

 public static final k.e_2 application = g.b.a.b.H0(ApplicationProvider.INSTANCE);

 public static final k.e_2 cacheDir = g.b.a.b.H0(CacheDirProvider.INSTANCE);

 /**
  * Clears the directory's contents depth-first, then removes the directory itself. Returns false
  * if path is not an existing directory or any entry fails. A separator is appended to path when
  * h_2.d is false.
  */
 public final boolean deleteRecursively(String path) {
  String separator = File.separator;
  j_2.d(separator, "File.separator");
  if (! h_2.d(
   path,
   separator,
   false,
   2
  )) {
   path = g.d.a.a.a.s0(path).append(File.separator).toString();
  }
  boolean isSucceeded = true;

  File root = new File(path);
  if (! root.exists() || ! root.isDirectory()) {
   return false;
  }
  // This loop runs only once. Each break leaves the for loop at the first failed entry and keeps
  // earlier deletions.
  while (true) {
   for (File file : root.listFiles()) {
    j_2.d(file, "file");
    String absolutePath = file.getAbsolutePath();
    if (file.isFile()) {
     File target = new File(absolutePath);
     // A file that is gone by the time it is checked here counts as a failure.
     if (target.isFile() && target.exists()) {
      target.delete();
      isSucceeded = true;
     }
     else {
      isSucceeded = false;
     }
     if (! isSucceeded) {
      break;
     }
    }
    else {
     j_2.d(absolutePath, "file.absolutePath");
     isSucceeded = deleteRecursively(absolutePath);
     if (! isSucceeded) {
      break;
     }
    }
   }
   break;
  }
  if (! isSucceeded) {
   return isSucceeded;
  }
  else {
   // Only reached when every entry succeeded; the result is that of root.delete().
   isSucceeded = root.delete();
   return isSucceeded;
  }
 }

 public final String buildLocalUrl(String url) {
  j_2.e(url, "url");
  String url_ = h_2.x(
   url,
   getCacheDir(),
   "/@caches",
   false,
   4
  );
  StringBuilder sb = new StringBuilder();
  String port = g.d.a.a.a.s0(
   "http://localhost:").append(
    ServerConfig.port
  ).toString();
  sb.append(port).append('/');
  AlphanumericCharset alphanumericCharset = AlphanumericCharset.INSTANCE;
  // random 10-character path segment
  ArrayList indices = new ArrayList(10);
  // Every index must lie in [0, size) because it is later used in get().
  for (int i = 0; i < 10; i++) {
   k.z.c.a random = k.z.c.b_3;
   int size = AlphanumericCharset.alphanumericChars.size();
   indices.add(
    Integer.valueOf(
     random.c(
      0,
      size
     )
    )
   );
  }
  ArrayList arrayList = new ArrayList(
   g.b.a.b.A(
    indices,
    10
   )
  );
  Iterator it = indices.iterator();
  while (it.hasNext()) {
   int index = ((Number) it.next()).intValue();
   arrayList.add(
    AlphanumericCharset.alphanumericChars.get(index)
   );
  }
  return g.d.a.a.a.f0(
   sb,
   k.t.g_2.u(
    arrayList,
    "",
    null,
    null,
    0,
    null,
    null,
    62
   ),
   url_
  );
 }

 public final String buildCachePath(
  String urlStr,
  String md5
 ) {
  try {
   j_2.e(urlStr, "urlStr");
   j_2.e(md5, "md5");
   if (
    TextUtils.isEmpty(urlStr)
   ) {
    return null;
   }
   URL url = new URL(urlStr);
   int index = h_2.p(
    url.getPath(),
    ".",
    0,
    false,
    6
   );
   if (
    index == -1
   ) {
    return null;
   }
   if (
    j_2.a(
     url.getPath(),
     "/"
    )
   ) {
    return null;
   }
   String substring = url.getPath().substring(
    0,
    index
   );
   j_2.d(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
   String substring2 = url.getPath().substring(index);
   j_2.d(substring2, "(this as java.lang.String).substring(startIndex)");
   String newPath = substring + "." + md5 + substring2;
   StringBuilder sb = new StringBuilder();
   String cacheDir_ = getCacheDir();
   sb.append(cacheDir_).append(
    URLDecoder.decode(
     newPath,
     k.c0.a.a.name()
    )
   );
   String cachePath = sb.toString();
   // Decoding comes after URL parsing, so encoded "../" segments appear only here. The
   // canonical-path check returns null for anything outside the cache dir.
   if (! isInsideDir(cacheDir_, cachePath)) {
    return null;
   }
   return cachePath;
  } catch (Throwable thrown) {
   // Checked exceptions from URL parsing and canonicalisation leave undeclared.
   throw sneakyThrow(thrown);
  }
 }

 public final boolean fileExists(String url) {
  j_2.e(url, "url");
  return new File(url).exists();
 }

 public final Application getApplication() {
  return (Application) application.getValue();
 }

 /**
  * Empty when external storage is unavailable; see CacheDirProvider.
  */
 public final String getCacheDir() {
  return (String) cacheDir.getValue();
 }

 /**
  * The base gets a trailing separator before comparing, so "/x/caches2" does not count as inside
  * "/x/caches".
  */
 private static boolean isInsideDir(String base, String path) throws IOException {
  String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
  String targetPath = new File(path).getCanonicalPath();
  String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
  return targetPath.equals(basePath) || targetPath.startsWith(prefix);
 }

 // Rethrows checked exceptions without declaring them.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  throw (T) thrown;
 }
}
