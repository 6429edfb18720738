/*
 * Resolves the absolute path of the app's external "caches" files directory, or an empty string
 * when getExternalFilesDir returns null. CacheFiles keeps the first result for the rest of the
 * process.
 */
package app.h5.bridge;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CacheDirProvider extends Lambda implements Function0 {

    public static final CacheDirProvider INSTANCE = new CacheDirProvider();

    public CacheDirProvider() {
        super(0);
    }

    @Override public final String invoke() {
        File externalFilesDir = CacheFiles.getApplication().getExternalFilesDir("caches");
        if (externalFilesDir != null) {
            String path = externalFilesDir.getAbsolutePath();
            if (path != null) {
                return path;
            }
        }
        return "";
    }
}
