/*
 * Maps downloaded resources onto files under a lazily resolved cache directory and onto URLs
 * served by a local HTTP server. buildCachePath turns a remote URL plus an md5 into a file path
 * under the cache dir and refuses paths that resolve outside it. buildLocalUrl rewrites such a
 * path into a localhost URL, while deleteRecursively and fileExists work on plain file paths. The
 * Application and the cache dir are each resolved once, on first use, and shared by every method.
 */
package app.h5.bridge;

import android.app.Application;
import android.text.TextUtils;

import app.cache.server.ServerConfig;
import app.strings.StringHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CacheFiles {

 public static final CacheFiles INSTANCE = new CacheFiles();

 public static final Lazy application = LazyKt.lazy(ApplicationProvider.INSTANCE);

 /**
  * If external storage was unavailable on first use, this holds the empty string for the rest of
  * the process.
  */
 public static final Lazy cacheDir = LazyKt.lazy(CacheDirProvider.INSTANCE);

 /**
  * Clears the directory's contents depth-first, then removes the directory itself. Returns false
  * if path is not an existing directory or any entry fails. A separator is appended to path when
  * it does not already end with one.
  */
 public static final boolean deleteRecursively(String path) {
  String separator = File.separator;
  if (! StringsKt.endsWith(
   path,
   separator,
   false
  )) {
   path = StringHelper.newBuilderWithString(path).append(File.separator).toString();
  }
  boolean isSucceeded = true;

  File root = new File(path);
  if (! root.exists() || ! root.isDirectory()) {
   return false;
  }
  while (true) {
   // A failed entry breaks out of the loop, so later entries are left in place and the root is not
   // deleted.
   for (File file : root.listFiles()) {
    String absolutePath = file.getAbsolutePath();
    if (file.isFile()) {
     File target = new File(absolutePath);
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
   isSucceeded = root.delete();
   return isSucceeded;
  }
 }

 public static final String buildLocalUrl(String url) {
  Intrinsics.checkNotNullParameter(url, "url");
  // Every occurrence of the cache dir becomes "/@caches". For example, with cache dir
  // "/sd/caches", "/sd/caches/a.js" becomes "/@caches/a.js".
  String cachesPath = StringsKt.replace(
   url,
   getCacheDir(),
   "/@caches",
   false
  );
  StringBuilder sb = new StringBuilder();
  String port = StringHelper.newBuilderWithString(
   "http://localhost:").append(
    ServerConfig.port
  ).toString();
  sb.append(port).append('/');
  // random 10-character path segment
  ArrayList indices = new ArrayList(10);
  for (int i = 0; i < 10; i++) {
   Random random = Random.Default;
   // nextInt(0, size) excludes size, so each index is valid for ALPHANUMERIC_CHARS.
   int size = AlphanumericCharset.ALPHANUMERIC_CHARS.size();
   indices.add(
    Integer.valueOf(
     random.nextInt(
      0,
      size
     )
    )
   );
  }
  ArrayList chars = new ArrayList(
   indices.size()
  );
  Iterator it = indices.iterator();
  while (it.hasNext()) {
   int index = ((Number) it.next()).intValue();
   chars.add(
    AlphanumericCharset.ALPHANUMERIC_CHARS.get(index)
   );
  }
  return StringHelper.appendTwoStrings(
   sb,
   CollectionsKt.joinToString(
    chars,
    "",
    "",
    "",
    -1,
    "...",
    null
   ),
   cachesPath
  );
 }

 public static final String buildCachePath(
  String urlStr,
  String md5
 ) {
  try {
   Intrinsics.checkNotNullParameter(urlStr, "urlStr");
   Intrinsics.checkNotNullParameter(md5, "md5");
   if (
    TextUtils.isEmpty(urlStr)
   ) {
    return null;
   }
   URL url = new URL(urlStr);
   int index = StringsKt.indexOf(
    url.getPath(),
    ".",
    0,
    false
   );
   if (
    index == -1
   ) {
    return null;
   }
   if (
    Intrinsics.areEqual(
     url.getPath(),
     "/"
    )
   ) {
    return null;
   }
   // The md5 goes before the first dot anywhere in the path. "/js/app.min.js" with md5 "abc"
   // becomes "/js/app.abc.min.js", and "/v1.2/app" becomes "/v1.abc.2/app".
   String pathStem = url.getPath().substring(
    0,
    index
   );
   String extension = url.getPath().substring(index);
   String newPath = pathStem + "." + md5 + extension;
   StringBuilder sb = new StringBuilder();
   String cacheDirPath = getCacheDir();
   // Decoding happens after the split, so percent-encoded segments such as "%2E%2E" turn into ".."
   // only here; isInsideDir below catches the result.
   sb.append(cacheDirPath).append(
    URLDecoder.decode(
     newPath,
     Charsets.UTF_8.name()
    )
   );
   String cachePath = sb.toString();
   if (! isInsideDir(cacheDirPath, cachePath)) {
    return null;
   }
   return cachePath;
  } catch (Throwable thrown) {
   // MalformedURLException and the decoding and canonical-path IOExceptions leave as unchecked,
   // undeclared throws.
   throw sneakyThrow(thrown);
  }
 }

 public static final boolean fileExists(String url) {
  Intrinsics.checkNotNullParameter(url, "url");
  return new File(url).exists();
 }

 public static final Application getApplication() {
  return (Application) application.getValue();
 }

 public static final String getCacheDir() {
  return (String) cacheDir.getValue();
 }

 private static boolean isInsideDir(String base, String path) throws IOException {
  // Both paths are canonicalized so ".." segments and symlinks are resolved before comparing.
  String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
  String targetPath = new File(path).getCanonicalPath();
  // The trailing separator stops a sibling such as "/data/caches2" from matching base
  // "/data/caches".
  String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
  return targetPath.equals(basePath) || targetPath.startsWith(prefix);
 }

 // Rethrows checked exceptions without declaring them.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  throw (T) thrown;
 }
}
